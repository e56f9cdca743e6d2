package io.channel.okio;

/**
 * Deadline policy handed out by {@link Sink#timeout()} and {@link Source#timeout()}. Nothing in this
 * package reads from it yet, so it carries no state.
 */
public class Timeout {
}
