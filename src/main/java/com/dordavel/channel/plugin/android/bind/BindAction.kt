package com.dordavel.channel.plugin.android.bind

/**
 * Names a binding inside its owner, so that it can be unbound or checked on its own.
 */
enum class BindAction {
    BIND_USER,
    BIND_BOT,
    BIND_SOCKET_STATE,
    BIND_SOCKET,
    FETCH_USER_CHATS,
    READ_CHATS,
    SHOW_WAM_CONTROLLER,
    BIND_SETTINGS_PROFILE,
}
