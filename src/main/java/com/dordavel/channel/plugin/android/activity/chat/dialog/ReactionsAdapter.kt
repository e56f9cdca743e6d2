/*
 * Shows one text row per reaction: the emoji name in colons, then the manager's name. setManagers
 * replaces the list as a whole.
 */
package com.dordavel.channel.plugin.android.activity.chat.dialog

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.feature.chat.dialog.ReactionManager

/** The reactions dialog's rows: who reacted with what. */
internal class ReactionsAdapter : RecyclerView.Adapter<ReactionsAdapter.Holder>() {
    private var managers: List<ReactionManager> = emptyList()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setManagers(managers: List<ReactionManager>) {
        this.managers = managers
        // The list is replaced outright, so every row is rebound and no per-item change is
        // reported.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        val padding = Utils.dpToPx(parent.context, 12f).toInt()
        // Vertical padding is half the horizontal value, using integer division, so 25 px sides
        // give 12 px top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = managers[position]
        // A null manager name leaves only the emoji part and two spaces, for example ":smile:  ".
        holder.text.text = ":${row.reaction.emojiName}:  ${row.manager.getName() ?: ""}"
    }

    override fun getItemCount(): Int = managers.size
}
