/*
 * Renders the title and then the subtitle as two stacked texts in a column. Both share one colour
 * and an 18sp size, and only the title sets a font weight.
 */
package app.widget.character

import androidx.compose.runtime.Composable

import androidx.compose.ui.graphics.Color

import androidx.compose.ui.unit.sp

import androidx.glance.layout.ColumnScope

import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

import androidx.glance.unit.ColorProvider

@Composable
internal fun ColumnScope.renderTexts(title: String, subtitle: String) {
    Text(
        text = title,
        style = TextStyle(
            color = ColorProvider(Color.White),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        ),
    )
    Text(
        text = subtitle,
        style = TextStyle(
            color = ColorProvider(Color.White),
            fontSize = 18.sp,
        ),
    )
}
