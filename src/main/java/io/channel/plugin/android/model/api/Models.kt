/*
 * Value classes for API data. Those implementing Entity carry an id. Bot and Manager expose their
 * names through ProfileEntity. Channel derives its colour and brightness from bgColor on every
 * read. Action is a sealed family that becomes Parcelable by writing itself to the parcel as a
 * Serializable.
 */
package io.channel.plugin.android.model.api

import android.graphics.Color
import com.dordavel.channel.plugin.android.model.rest.Block
import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.entity.ProfileEntity

data class NameDesc(
    val name: String?,
    val description: String?,
)

data class Handling(
    val id: String?,
    val type: String,
)

/**
 * The name field is private so that Kotlin generates no getter that would clash with
 * ProfileEntity's getName function.
 */
data class Bot(
    override val id: String,
    private val name: String?,
    override val avatarUrl: String?,
) : Entity, ProfileEntity {
    override fun getName(): String? = name
}

/**
 * Keeps its name private for the same reason as Bot.
 */
data class Manager(
    override val id: String,
    private val name: String?,
    override val avatarUrl: String?,
) : Entity, ProfileEntity {
    override fun getName(): String? = name
}

data class NestedMessage(
    val plainText: String?,
    val blocks: List<Block>?,
)

/**
 * color and brightness are computed on each read, never stored. For example, bgColor "#808080"
 * gives 128 for each channel, so brightness is (0.299 + 0.587 + 0.114) * 128 / 255, about 0.502.
 */
data class Channel(
    override val id: String,
    val name: String?,
    val bgColor: String?,
    val coverImageUrl: String?,
    val coverImageColor: String?,
    val hideAppMessenger: Boolean?,
    val phoneNumber: String?,
) : Entity {
    /** The brand colour (bgColor as "#rrggbb"), black when it is missing or malformed. */
    val color: Int
        get() = runCatching { Color.parseColor(bgColor) }.getOrDefault(Color.BLACK)

    /** Perceived brightness of [color], 0 (black) to 1 (white). */
    val brightness: Double
        get() = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
}

data class ChannelOperation(
    override val id: String,
    val defaultOperation: Boolean,
    val inOperation: Boolean,
    val awayOption: String?,
    val expectedResponseDelay: String?,
    val nextOperatingAt: Long?,
) : Entity

data class App(
    val id: String,
    val name: String,
)

data class Command(
    val id: String,
    val appId: String?,
    val name: String,
    val description: String?,
    val paramDefinitions: List<ParamDefinition>? = null,
)

data class Choice(
    val key: String?,
    val value: String?,
)

data class FooterCategory(
    val id: String?,
    val name: String?,
)

/**
 * What a button, command or app widget does. Gson picks the subtype by its "type" label
 * (AppCommandRuntimeTypeAdapterFactory).
 */
sealed class Action : android.os.Parcelable, java.io.Serializable {
    /**
     * Parcelling goes through Java serialization. writeToParcel writes the whole object, and
     * CREATOR reads it back and casts it, so every subtype and its Attributes must stay
     * Serializable.
     */
    override fun describeContents() = 0
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // mechanism looks for it.
        @JvmField val CREATOR = object : android.os.Parcelable.Creator<Action> {
            override fun createFromParcel(source: android.os.Parcel) = source.readSerializable() as Action
            override fun newArray(size: Int) = arrayOfNulls<Action>(size)
        }
    }

    /**
     * params values are typed Any, so serializing this action only succeeds when those values are
     * themselves serializable.
     */
    data class Command(val attributes: Attributes) : Action() {
        data class Attributes(val appId: String, val name: String, val params: Map<String, Any>?) : java.io.Serializable
    }

    data class Wam(val attributes: Attributes) : Action() {
        data class Attributes(val appId: String, val name: String, val wamArgs: Map<String, Any>?) : java.io.Serializable
    }

    /**
     * A web action carries nothing but the url to open.
     */
    data class Web(val attributes: Attributes) : Action() {
        data class Attributes(val url: String) : java.io.Serializable
    }
}
