/*
 * Renders the title and then the subtitle as two stacked texts in a column. Both share one colour
 * and an 18sp size, and only the title sets a font weight.
 */
package app.widget.character

import F.Composable

import P.Color

import R.sp

import R0.ColumnScope

import W0.FontWeight
import W0.Text
import W0.TextStyle

import X0.ColorProvider

@Composable
internal fun ColumnScope.renderTexts(title: String, subtitle: String) {
    val color = Color.a
    Text(
        text = title,
        style = TextStyle(
            color = ColorProvider(color.b()),
            fontSize = 18.sp,
            fontWeight = FontWeight.b.a(),
        ),
    )
    Text(
        text = subtitle,
        style = TextStyle(
            color = ColorProvider(color.b()),
            fontSize = 18.sp,
        ),
    )
}
