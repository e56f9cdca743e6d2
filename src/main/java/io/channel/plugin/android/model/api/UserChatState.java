package io.channel.plugin.android.model.api;

import io.channel.plugin.android.deserializer.DefaultEnumValue;

import we.c_2;

public enum UserChatState {
    @c_2("initial")
    Initial,
    @c_2("opened")
    Opened,
    @c_2("active")
    Active,
    @c_2("queued")
    Queued,
    @c_2("closed")
    Closed,
    @c_2("snoozed")
    Snoozed,
    @c_2("missed")
    Missed,
    @DefaultEnumValue
    @c_2("unknown")
    Unknown;
}
