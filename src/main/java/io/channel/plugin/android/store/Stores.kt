/*
 * Each class below has a private constructor and a companion that builds its only instance
 * eagerly. Each class wraps its fields in state holders (State, BooleanState, EnumState,
 * CollectionState, EntityMapState, MapState). Every reader and writer in the process therefore
 * shares the same holders, so a value stored in one place is the value that every other get()
 * caller finds. The defaults written here are what each holder contains before anything is stored:
 * English, with translation and sound or vibration on, the system appearance, socket status NONE,
 * and null or empty for loaded data.
 */
package io.channel.plugin.android.store

import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.model.api.AlfQuickPublish
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.model.AuthTokenEntity
import io.channel.plugin.android.store.state.BooleanState
import io.channel.plugin.android.store.state.CollectionState
import io.channel.plugin.android.store.state.EntityMapState
import io.channel.plugin.android.store.state.EnumState
import io.channel.plugin.android.store.state.MapState
import io.channel.plugin.android.store.state.State

// The messenger's state: one singleton per area, each reached through get().

class SettingsStore private constructor() {
    val language = EnumState(Language.ENGLISH)
    val showTranslation = BooleanState(true)
    val raiseSoundVibrate = BooleanState(true)

    companion object {
        private val instance = SettingsStore()
        @JvmStatic fun get() = instance
    }
}

class AppearanceStore private constructor() {
    val appearance = EnumState(Appearance.SYSTEM)

    companion object {
        private val instance = AppearanceStore()
        @JvmStatic fun get() = instance
        // Reads the value straight from the shared instance, so Java callers can get the
        // appearance without calling get() first.
        @JvmStatic fun getCurrentAppearance(): Appearance = instance.appearance.get()
    }
}

class UserStore private constructor() {
    val user = State<User?>(null)

    companion object {
        private val instance = UserStore()
        @JvmStatic fun get() = instance
    }
}

class ChannelStore private constructor() {
    val channelState = State<Channel?>(null)

    companion object {
        private val instance = ChannelStore()
        @JvmStatic fun get() = instance
    }
}

class BotStore private constructor() {
    val bots = EntityMapState<Bot>()
    /**
     * Holds only an id, null until set. It is kept beside the bots map, not inside it.
     */
    val defaultBotId = State<String?>(null)

    companion object {
        private val instance = BotStore()
        @JvmStatic fun get() = instance
    }
}

class ManagerStore private constructor() {
    val managers = EntityMapState<Manager>()
    /**
     * operators is a plain collection beside the managers map, and both are filled with the same
     * Manager type.
     */
    val operators = CollectionState<Manager>()

    companion object {
        private val instance = ManagerStore()
        @JvmStatic fun get() = instance
    }
}

class ChannelOperationStore private constructor() {
    val channelOperations = EntityMapState<ChannelOperation>()

    companion object {
        private val instance = ChannelOperationStore()
        @JvmStatic fun get() = instance
    }
}

class FooterCategoryStore private constructor() {
    /**
     * Starts as an empty map rather than null, so readers need no null check before the first
     * value arrives.
     */
    val footerCategoryMap = State<Map<String, FooterCategory>>(emptyMap())

    companion object {
        private val instance = FooterCategoryStore()
        @JvmStatic fun get() = instance
    }
}

class DocumentStore private constructor() {
    /**
     * Starts as an empty list, so matching against it before anything is loaded finds no match
     * instead of failing on null.
     */
    val webSiteUrlRegexes = State<List<Regex>>(emptyList())

    companion object {
        private val instance = DocumentStore()
        @JvmStatic fun get() = instance
    }
}

class FeatureStore private constructor() {
    /**
     * Marked internal, so only this module can read or replace the feature state.
     */
    internal val alfQuickPublishState = State<AlfQuickPublish?>(null)

    companion object {
        private val instance = FeatureStore()
        @JvmStatic fun get() = instance
    }
}

class GlobalStore private constructor() {
    /**
     * Starts false, and nothing in this class sets it.
     */
    val loungeVisited = BooleanState(false)

    companion object {
        private val instance = GlobalStore()
        @JvmStatic fun get() = instance
    }
}

class PopupStore private constructor() {
    val popupMessage = State<Message?>(null)

    companion object {
        private val instance = PopupStore()
        @JvmStatic fun get() = instance
    }
}

class SocketStore private constructor() {
    /**
     * NONE until a socket status is stored.
     */
    val socketState = EnumState(SocketStatus.NONE)

    companion object {
        private val instance = SocketStore()
        @JvmStatic fun get() = instance
    }
}

class AuthTokenStore private constructor() {
    val authTokens = EntityMapState<AuthTokenEntity>()

    companion object {
        private val instance = AuthTokenStore()
        @JvmStatic fun get() = instance
    }
}

/**
 * What the chat input held per user chat (key: the chat id, the pair's first).
 */
class TypingTextSaveStore private constructor() {
    /**
     * Each pair's second element is the saved value. For savedInputModes it is an enum of any
     * type, and for savedTexts it is the raw text.
     */
    val savedInputModes = MapState<String, Pair<String, Enum<*>>>({ it.first })
    val savedTexts = MapState<String, Pair<String, String>>({ it.first })

    companion object {
        private val instance = TypingTextSaveStore()
        @JvmStatic fun get() = instance
    }
}

class PluginStore private constructor() {
    val plugin = State<io.channel.plugin.android.model.api.Plugin?>(null)

    companion object {
        private val instance = PluginStore()
        @JvmStatic fun get() = instance
    }
}
