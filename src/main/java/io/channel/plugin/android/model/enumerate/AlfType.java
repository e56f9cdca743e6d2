package io.channel.plugin.android.model.enumerate;

import we.c_2;

public enum AlfType {
    @c_2("faq")
    Faq
}
