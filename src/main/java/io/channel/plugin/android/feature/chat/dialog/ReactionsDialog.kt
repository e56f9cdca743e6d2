/*
 * Shows a bottom sheet that lists who left each reaction. Building the dialog fills in the labels,
 * shows a progress state and asks the API for every manager id found across the reactions. On
 * success, it makes one ReactionManager for each pair of a reaction and a returned manager,
 * updates the count and hands the list to the adapter. The single subscription field holds the
 * request in flight, and it is cancelled before a new request starts and when the close button is
 * pressed.
 */
package io.channel.plugin.android.feature.chat.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.activity.chat.dialog.ReactionsAdapter
import com.dordavel.channel.plugin.android.databinding.ChDialogReactionsBinding
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.extension.Views
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo
import com.dordavel.channel.plugin.android.model.rest.Reaction
import com.dordavel.channel.plugin.android.network.RestSubscriber
import com.dordavel.channel.plugin.android.network.RetrofitException
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import rx.Subscription

import io.channel.plugin.android.extension.setItemDecoration
import io.channel.plugin.android.view.recyclerview.DividerItemDecoration

class ReactionsDialog(
    context: Context,
    private val reactions: List<Reaction>
) : BaseBottomSheetDialog(context) {

    /**
     * Holds the manager request in flight; it is null when no request is running.
     */
    private var subscription: Subscription? = null

    private val binding: ChDialogReactionsBinding = ChDialogReactionsBinding
        .inflate(LayoutInflater.from(context))

    private val adapter: ReactionsAdapter = ReactionsAdapter()

    init {
        addContentView(binding.root)
        binding.chTextReactionsTitle.text = ResUtils.getString(context, "ch.reactions.title")
        binding.chButtonReactionsClose.text = ResUtils.getString(context, "ch.common.close")

        binding.chButtonReactionsClose.setOnClickListener {
            cancelApi()
            dismiss()
        }

        binding.chRecyclerViewReactions.setAdapter(adapter)
        binding.chRecyclerViewReactions.setItemDecoration(
            DividerItemDecoration(
                Utils.dpToPx(6f).toInt()
            )
        )

        // Until managers load, the count shows the number of reactions. After a successful load,
        // it is replaced by the number of reaction and manager pairs.
        binding.chTextReactionsCount.text = reactions.size.toString()

        init()
    }

    private fun cancelApi() {
        subscription?.unsubscribe()
        subscription = null
    }

    private fun init() {
        // Cancelling first keeps at most one request alive, so a stale response cannot overwrite
        // the list.
        cancelApi()
        setProgress(true)

        val managerIds = reactions.flatMap { it.managerIds }
        // The request and the lookup below both use the ids as stored on each reaction.
        subscription = Api.getManagers(
            managerIds
        ).cancelBy(ActionType.SHUTDOWN).run(object : RestSubscriber<ManagersRepo>() {

            // On failure the adapter gets nothing, so the list stays empty and the count keeps
            // showing the number of reactions.
            override fun onError(error: RetrofitException) {
                setProgress(false)
            }

            override fun onSuccess(repo: ManagersRepo) {
                setProgress(false)

                // If the response repeats an id, associateBy keeps the last manager with that id.
                val managersById = repo.managers.associateBy { it.id }

                // Ids missing from the response are dropped. For example, reaction A lists m1 and
                // m2, reaction B lists m1 and m3, and m3 is not returned: this gives A–m1, A–m2
                // and B–m1, so the count becomes 3.
                val reactionManagers = reactions.map { reaction ->
                    reaction.managerIds.mapNotNull { managerId ->
                        managersById[managerId]?.let { manager ->
                            ReactionManager(
                                reaction = reaction,
                                manager = manager
                            )
                        }
                    }
                }
                    .flatten()
                // The count gets a leading separator here, unlike the plain number shown before
                // loading.
                binding.chTextReactionsCount.text = " \u30fb ${reactionManagers.size}"

                adapter.setManagers(reactionManagers)
                // After replacing the list, this returns the view to the first row.
                binding.chRecyclerViewReactions.scrollToPosition(0)
            }
        })
    }

    /**
     * Progress and the list are shown one at a time: true shows only the spinner, and false shows
     * only the list.
     */
    private fun setProgress(progress: Boolean) {
        Views.setVisibility(binding.chProgressReactions, progress)
        Views.setVisibility(binding.chRecyclerViewReactions, !progress, View.INVISIBLE)
    }
}
