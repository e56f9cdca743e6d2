package io.channel.plugin.android.model.enumerate;

import we.c_2;

public enum MessageMeetState {
    @c_2("live")
    Live,
    @c_2("ended")
    Ended,
    @c_2("transcribed")
    Transcribed,
    @c_2("transcribing")
    Transcribing,
    @c_2("transcribeFailed")
    TranscribeFailed;

    /**
     * True only for Live. Ended and every transcription state return false.
     */
    public final boolean isLive() {
        return this == Live;
    }
}
