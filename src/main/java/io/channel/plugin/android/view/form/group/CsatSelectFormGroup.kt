/*
 * Builds a row of emoji toggle buttons for a satisfaction-rating form input and ties each button
 * to the option at the same position. Type.get picks the emoji set whose size equals the input's
 * option count. Init adds one button per emoji. A tap caches the option at that button's index.
 * handleData selects only the button whose index matches the given option.
 */
package io.channel.plugin.android.view.form.group

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils
import androidx.core.view.children
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.view.base.ChLinearLayout
import io.channel.plugin.android.view.form.ChToggleIconButton
import kotlin.math.roundToInt

internal class CsatSelectFormGroup(
  context: Context,
  name: String?,
  required: Boolean,
  private val type: Type,
  private val options: List<Any>?,
  defStyleAttr: Int,
) : FormGroup<Any>(
  context = context,
  name = name,
  required = required,
  disableFocus = true,
  defStyleAttr = defStyleAttr
) {

  enum class Type(vararg val optionEmojis: String) {
    CSAT_2("-1", "+1"),
    CSAT_3("angry", "neutral_face", "blush"),
    CSAT_5("angry", "pensive", "neutral_face", "slightly_smiling_face", "blush");

    companion object {
      fun get(formInput: FormInput): Type? {
        // Only inputs bound to the csat profile key get a type; any other input returns null.
        if (formInput.bindingKey != "userChat.profile.csat") return null

        // Missing options count as zero, which matches no set, so null is returned; three options
        // pick CSAT_3.
        val count = formInput.options?.size ?: 0
        return values().find {
          it.optionEmojis.size == count
        }
      }
    }
  }

  private val buttonContainerLayout = ChLinearLayout(context).apply {
    dividerDrawable = ContextCompat.getDrawable(context, R.drawable.ch_divider_6dp)
    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    orientation = LinearLayout.HORIZONTAL
  }

  init {
    // Each button has width 0 and weight 1, so the buttons share the row equally at 48 dp high.
    type.optionEmojis.forEach { emoji ->
      buttonContainerLayout.addView(
        ChToggleIconButton(context).apply {
          setIconEmoji(emoji)
          setOnClickListener(::onSelectEmoji)
          isSelected = false
        }, LinearLayout.LayoutParams(0, Utils.dpToPx(48f).roundToInt(), 1F)
      )
    }
    container.addView(buttonContainerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  private fun onSelectEmoji(view: View) {
    val index = buttonContainerLayout.indexOfChild(view)
    // The button's position is used as the option index, so options must follow the emoji order;
    // null options cache null.
    cacheData(options?.get(index))
  }

  override fun handleData(data: Any?, notify: Boolean) {
    // Data not found gives -1, and null options give null, so no button ends up selected.
    val index = options?.indexOf(data)
    buttonContainerLayout.children.forEachIndexed { currentIndex, view ->
      view.isSelected = currentIndex == index
    }
  }

}
