package com.lantalix.livemarkdown.spans;

/** Marks the spans that the markdown formatter sets, so it can find and remove them again. */
public interface MarkdownSpan {
}
