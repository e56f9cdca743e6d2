package io.channel.plugin.android.model.enumerate;

import we.c_2;

public enum AlfReferenceType {
    @c_2("document")
    Document,
    @c_2("faq")
    Faq,
    @c_2("faqV2")
    FaqV2,
    @c_2("html")
    Html,
    @c_2("webpage")
    WebPage
}
