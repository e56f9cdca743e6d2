/*
 * Renders a home-screen widget card from a character string kept in the widget's Glance state. On
 * each composition it parses that string, then picks a deep-link path, title and button text based
 * on whether a message is present, and shows the card in the widget theme. A LaunchedEffect keyed
 * on the image URL loads the picture through Coil and writes it into remembered state. The card
 * therefore first appears without an image and recomposes once the image arrives.
 */
package app.widget.character

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState

import app.widget.theme.WidgetTheme

import coil.imageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.wrtn.character.widget.DeepLinkAction

public class CharacterWidget : GlanceAppWidget() {
    private val characterKey = stringPreferencesKey("com.example.character.widget.character")

    override val sizeMode = SizeMode.Single

    public override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // The string is parsed on every recomposition, so an update to this state key shows up
            // in the next rendering.
            val components = currentState(characterKey)
                .let(CharacterParser::parse)

            // Keyed on the URL, so a changed image resets the bitmap to null instead of showing
            // the previous picture while the new one loads.
            var bitmap: Bitmap? by remember(components.imageUrl) { mutableStateOf(null) }

            // An empty message opens the plain character path; otherwise the message is appended,
            // so a message m gives character/m.
            val path =
                if (components.message.isEmpty()) "character"
                else "character/${components.message}"

            val title =
                if (components.message.isNotEmpty()) "${components.name}에게"
                else "AI 작품"

            val buttonText =
                if (components.message.isNotEmpty()) "메시지 보내기"
                else "바로 플레이하기"

            // The tap runs DeepLinkAction with the chosen path as its only parameter.
            val tapAction = actionRunCallback<DeepLinkAction>(
                parameters = actionParametersOf(
                    DeepLinkAction.pathKey to path
                )
            )

            // Reloads the image whenever the stored image URL changes
            LaunchedEffect(components.imageUrl) {
                bitmap = loadImage(context, components.imageUrl)
            }

            GlanceTheme(colors = WidgetTheme.colors) {
                CharacterWidgetView(
                    title = title,
                    subtitle = buttonText,
                    onPress = tapAction,
                    image = bitmap,
                )
            }
        }
    }

    private suspend fun loadImage(context: Context, url: String): Bitmap? {
        val request = ImageRequest.Builder(context)
            .data(url)
            .build()

        val result = context.imageLoader.execute(request)

        // An error result gives null, so the card stays without the image; a success is converted
        // to a bitmap.
        return when (result) {
            is ErrorResult -> null
            is SuccessResult -> result.drawable.toBitmap()
        }
    }
}
