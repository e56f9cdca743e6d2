package app.storage.batch

/** Writes events into the current batch. */
interface BatchWriter
