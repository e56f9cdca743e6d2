/*
 * Draws a home-screen widget card as a Glance composable. A rounded, full-size box shows a spinner
 * until a character bitmap arrives, then layers that bitmap under an overlay drawable. A
 * clickable, padded column with the title and subtitle sits on top of both.
 */
package app.widget.character

import androidx.compose.runtime.Composable

import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.background

import androidx.glance.action.Action
import androidx.glance.action.clickable

import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.cornerRadius

import androidx.compose.ui.unit.dp

import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding

import android.graphics.Bitmap

import io.lorribex.salut.R

@Composable
fun CharacterWidgetView(title: String, subtitle: String, onPress: Action, image: Bitmap?) {
    // Children of the Box stack in order, so the Column drawn last sits above both images and
    // receives the press.
    Box(
        modifier = GlanceModifier.cornerRadius(20.dp)
            .fillMaxSize()
            .background(GlanceTheme.colors.background),
    ) {
        // Show a progress indicator until the character image is available
        if (image == null) {
            CircularProgressIndicator()
        } else {
            Image(
                provider = ImageProvider(image),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize().cornerRadius(20.dp),
                contentScale = ContentScale.Crop,
            )
            // Drawn after the bitmap, the overlay covers it, and unlike the bitmap it sets no
            // corner radius of its own.
            Image(
                provider = ImageProvider(R.drawable.widget_overlay),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Column(
            modifier = GlanceModifier.fillMaxSize()
                .clickable(onPress)
                .padding(20.dp)
                .cornerRadius(20.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            renderTexts(title, subtitle)
        }
    }
}
