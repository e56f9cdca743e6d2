/*
 * Joins message blocks into one plain string, with a newline between blocks. A bullets block
 * becomes lines that start with "• ", and text and code blocks add their formatted message. Any
 * other type adds only the separator.
 */
@file:JvmName("BlocksExtensions")

package io.channel.plugin.android.extension

import android.text.SpannableStringBuilder
import com.dordavel.channel.plugin.android.model.rest.Block

fun List<Block>.toSinglePlainText(): String =
    SpannableStringBuilder().apply {
        for (block in this@toSinglePlainText) {
            if (length > 0) appendLine("")
            when (block.type) {
                "bullets" -> {
                    block.blocks.orEmpty().forEachIndexed { index, bullet ->
                        if (bullet.formattedSpanMessage != null) {
                            append("\u2022 ")
                            append(bullet.formattedSpanMessage)
                            if (index != block.blocks.orEmpty().lastIndex) {
                                appendLine("")
                            }
                        }
                    }
                }
                "text", "code" -> {
                    // A text or code block without a formatted message still adds a newline, so
                    // the empty line stays in place.
                    append(block.formattedSpanMessage ?: "\n")
                }
            }
        }
    }.toString()
