/*
 * Reference kinds, mapped by Gson from their JSON names. The value faqV2 is a separate constant
 * from faq.
 */
package io.channel.plugin.android.model.enumerate;

import com.google.gson.annotations.SerializedName;

public enum AlfReferenceType {
    @SerializedName("document")
    Document,
    @SerializedName("faq")
    Faq,
    @SerializedName("faqV2")
    FaqV2,
    @SerializedName("html")
    Html,
    @SerializedName("webpage")
    WebPage
}
