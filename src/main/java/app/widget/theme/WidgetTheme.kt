/*
 * Builds the widget's Glance colour set from four fixed colours. Each ColorProvider wraps a single
 * Color, so no role changes with the system's dark mode.
 */
package app.widget.theme

import androidx.compose.ui.graphics.Color
import androidx.glance.color.ColorProviders
import androidx.glance.color.colorProviders
import androidx.glance.unit.ColorProvider

/** The widget's colours: a dark card with white content and a violet accent. */
object WidgetTheme {
    private val card = ColorProvider(Color(0xFF22232A))
    private val content = ColorProvider(Color.White)
    private val accent = ColorProvider(Color(0xFF8C7CFF))
    private val error = ColorProvider(Color(0xFFE5484D))

    /**
     * Every role maps to one of the four colours. Containers, surfaces, the background and
     * widgetBackground get card, and the on-roles get content, except onErrorContainer, which gets
     * error. Primary, secondary, tertiary and inversePrimary get accent.
     */
    val colors: ColorProviders = colorProviders(
        primary = accent, onPrimary = content, primaryContainer = card, onPrimaryContainer = content,
        secondary = accent, onSecondary = content, secondaryContainer = card, onSecondaryContainer = content,
        tertiary = accent, onTertiary = content, tertiaryContainer = card, onTertiaryContainer = content,
        error = error, errorContainer = card, onError = content, onErrorContainer = error,
        background = card, onBackground = content, surface = card, onSurface = content,
        surfaceVariant = card, onSurfaceVariant = content, outline = content,
        inverseOnSurface = card, inverseSurface = content, inversePrimary = accent, widgetBackground = card,
    )
}
