package io.channel.plugin.android.feature.chat.model

/** What the WAM controller page is given: the WAM's own arguments, the agent's and the primitive call's. */
data class WamDataRequestBody(
    val wamArgs: Map<String, Any>?,
    val agentArgs: AgentArgs,
    val primitive: Primitive,
) {
    data class AgentArgs(val requestId: String, val language: String, val appearance: String)

    data class Primitive(
        val name: String,
        val pluginId: String,
        val appId: String,
        val accessToken: String,
        val refreshToken: String,
        val trigger: String,
        val input: String?,
    )
}
