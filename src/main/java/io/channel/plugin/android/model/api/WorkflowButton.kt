package io.channel.plugin.android.model.api

/** A choice that a workflow step offers the user. */
data class WorkflowButton(val id: String, val name: String)
