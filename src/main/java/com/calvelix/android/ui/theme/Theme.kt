/*
 * Wraps composable content in MaterialTheme, with a light or dark color scheme built from the
 * Color.kt constants and the shared Typography. Outside edit mode, it also makes the host
 * activity's status bar navy with light icons, whatever the scheme.
 */
package com.calvelix.android.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Roles not listed here keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = PaytmBlue,
    onPrimary = TextOnPrimary,
    primaryContainer = PaytmNavy,
    onPrimaryContainer = TextOnPrimary,
    secondary = PaytmNavy,
    onSecondary = TextOnPrimary,
    tertiary = PaytmBlueDark,
    background = BackgroundLight,
    onBackground = TextPrimary,
    surface = SurfaceLight,
    onSurface = TextPrimary,
    surfaceVariant = BackgroundLight,
    onSurfaceVariant = TextSecondary,
    error = DangerRed,
    outline = CardStroke
)

/**
 * Only six roles are overridden; error, onBackground and the others fall back to the
 * darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PaytmBlue,
    onPrimary = TextOnPrimary,
    secondary = PaytmNavy,
    background = PaytmNavyDeep,
    surface = PaytmAccent,
    onSurface = TextOnPrimary
)

@Composable
fun CalveLixAndroidTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, so the scheme follows the device unless a caller
    // passes a value.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val view = LocalView.current
    // IDE previews run in edit mode without a real Activity, so the window work is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the status-bar settings are
        // applied again on each recomposition.
        SideEffect {
            // This requires view.context to be the Activity itself, or the cast throws.
            val window = (view.context as Activity).window
            window.statusBarColor = PaytmNavy.toArgb()
            // false asks for light status-bar icons, which contrast with the navy bar set above.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
