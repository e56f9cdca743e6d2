package io.channel.plugin.android.model.enumerate;

import we.c_2;

public enum UserType {
    @c_2("member")
    MEMBER,
    @c_2("lead")
    LEAD,
    @c_2("unified")
    UNIFIED;
}
