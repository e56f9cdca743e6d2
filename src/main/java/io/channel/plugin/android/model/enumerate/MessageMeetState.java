/*
 * Meet states read from JSON. isLive is true only for Live, so ended and every transcription state
 * count as not live.
 */
package io.channel.plugin.android.model.enumerate;

import com.google.gson.annotations.SerializedName;

public enum MessageMeetState {
    @SerializedName("live")
    Live,
    @SerializedName("ended")
    Ended,
    @SerializedName("transcribed")
    Transcribed,
    @SerializedName("transcribing")
    Transcribing,
    @SerializedName("transcribeFailed")
    TranscribeFailed;

    public final boolean isLive() {
        return this == Live;
    }
}
