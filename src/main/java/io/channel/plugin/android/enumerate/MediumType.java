package io.channel.plugin.android.enumerate;

import we.c_2;

public enum MediumType {
    @c_2("native")
    NATIVE,
    @c_2("phone")
    PHONE,
    @c_2("email")
    EMAIL,
    @c_2("app")
    APP
}
