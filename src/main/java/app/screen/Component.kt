package app.screen

/** The UI component that a [ViewReference] belongs to. */
interface Component
