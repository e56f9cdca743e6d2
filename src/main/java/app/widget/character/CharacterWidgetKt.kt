/*
 * Draws a home-screen widget card as a Glance composable. A rounded, full-size box shows a spinner
 * until a character bitmap arrives, then layers that bitmap under an overlay drawable. A
 * clickable, padded column with the title and subtitle sits on top of both.
 */
package app.widget.character

import F.Composable

import J0.GlanceModifier
import J0.GlanceTheme
import J0.Image
import J0.ImageProvider
import J0.background

import K0.Action
import K0.clickable

import L0.CircularProgressIndicator
import L0.cornerRadius

import R.dp

import R0.Alignment
import R0.Box
import R0.Column
import R0.ContentScale
import R0.fillMaxSize
import R0.padding

import android.graphics.Bitmap

import Ub.WidgetDrawables

@Composable
fun CharacterWidgetView(title: String, subtitle: String, onPress: Action, image: Bitmap?) {
    // Children of the Box stack in order, so the Column drawn last sits above both images and
    // receives the press.
    Box(
        modifier = GlanceModifier.cornerRadius(20.dp)
            .fillMaxSize()
            .background(GlanceTheme.colors.a()),
    ) {
        // Show a progress indicator until the character image is available
        if (image == null) {
            CircularProgressIndicator()
        } else {
            Image(
                provider = ImageProvider(image),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize().cornerRadius(20.dp),
                contentScale = ContentScale.b.a(),
            )
            // Drawn after the bitmap, the overlay covers it, and unlike the bitmap it sets no
            // corner radius of its own.
            Image(
                provider = ImageProvider(WidgetDrawables.overlay),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.b.a(),
            )
        }
        Column(
            modifier = GlanceModifier.fillMaxSize()
                .clickable(onPress)
                .padding(20.dp)
                .cornerRadius(20.dp),
            verticalAlignment = Alignment.c.a(),
        ) {
            renderTexts(title, subtitle)
        }
    }
}
