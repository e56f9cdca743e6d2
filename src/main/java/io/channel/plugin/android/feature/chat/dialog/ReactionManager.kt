/*
 * Pairs a reaction with one manager whose id it lists, one dialog row per pair.
 */
package io.channel.plugin.android.feature.chat.dialog

import com.dordavel.channel.plugin.android.model.rest.Reaction

import io.channel.plugin.android.model.api.Manager

internal data class ReactionManager(
    val reaction: Reaction,
    val manager: Manager
)
