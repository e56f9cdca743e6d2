package io.channel.plugin.android.model.enumerate;

import we.c_2;

public enum AlertLevel {
    @c_2("alert")
    Alert,
    @c_2("unread")
    Unread;
}
