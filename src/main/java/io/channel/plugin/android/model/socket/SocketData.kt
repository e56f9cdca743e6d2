package io.channel.plugin.android.model.socket

/**
 * Marks a payload that the socket pushes.
 */
interface SocketData
