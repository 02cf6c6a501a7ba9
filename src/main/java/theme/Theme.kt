package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's colours. Several names stand for one role, as the screens call them.
 */
@Immutable
data class AppColors(
    val primary: Color,
    val onPrimary: Color,
    val secondary: Color,
    val background: Color,
    val surface: Color,
    val textPrimary: Color,
    val secondaryText: Color,
    val disabledText: Color,
    val neutral1: Color,
    val headerBackground: Color,
    val headerText: Color,
    val progressBackground: Color,
    val iconTintColor: Color,
    val isDark: Boolean
) {
    val mainPrimary: Color get() = primary
    val primaryText: Color get() = textPrimary
    val backgroundPrimary: Color get() = background
    val screenBackground: Color get() = background
    val neutral: Color get() = neutral1
}

val LightAppColors = AppColors(
    primary = Color(0xFF1565C0),
    onPrimary = Color(0xFFFFFFFF),
    secondary = Color(0xFFFFFFFF),
    background = Color(0xFFF5F5F5),
    surface = Color(0xFFFFFFFF),
    textPrimary = Color(0xFF212121),
    secondaryText = Color(0xFF616161),
    disabledText = Color(0xFF9E9E9E),
    neutral1 = Color(0xFFBBDEFB),
    headerBackground = Color(0xFFE0E0E0),
    headerText = Color(0xFF424242),
    progressBackground = Color(0xFF1565C0),
    iconTintColor = Color(0xFF757575),
    isDark = false
)

val DarkAppColors = AppColors(
    primary = Color(0xFF90CAF9),
    onPrimary = Color(0xFF0D1B2A),
    secondary = Color(0xFF121212),
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E),
    textPrimary = Color(0xFFEEEEEE),
    secondaryText = Color(0xFFBDBDBD),
    disabledText = Color(0xFF757575),
    neutral1 = Color(0xFF37474F),
    headerBackground = Color(0xFF2C2C2C),
    headerText = Color(0xFFE0E0E0),
    progressBackground = Color(0xFF90CAF9),
    iconTintColor = Color(0xFFBDBDBD),
    isDark = true
)

val LocalAppColors = staticCompositionLocalOf { LightAppColors }

object AppTheme {
    val colors: AppColors
        @Composable
        get() = LocalAppColors.current

    val colorScheme: AppColors
        @Composable
        get() = LocalAppColors.current
}

/**
 * Light or dark colours by the system (day/night) setting, over Material's theme.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val colors = if (isSystemInDarkTheme()) DarkAppColors else LightAppColors
    val materialColors = if (colors.isDark) {
        darkColors(primary = colors.primary, background = colors.background, surface = colors.surface)
    } else {
        lightColors(primary = colors.primary, background = colors.background, surface = colors.surface)
    }
    CompositionLocalProvider(LocalAppColors provides colors) {
        MaterialTheme(colors = materialColors, typography = AppTypography.material, content = content)
    }
}

object Tints {
    @Composable
    fun iconTint(): Color = AppTheme.colors.iconTintColor
}
