/*
 * Declares the app's fixed colors as Compose Color values in 0xAARRGGBB form, so the leading FF
 * makes each one fully opaque. The blue and navy group feeds the color schemes in Theme.kt. The
 * other groups are a navy-and-gold brand set, status colors, light surfaces, text shades and pale
 * tile tints.
 */
package com.calvelix.android.ui.theme

import androidx.compose.ui.graphics.Color

// Paytm-ish palette
val PaytmBlue = Color(0xFF00BAF2)
val PaytmBlueDark = Color(0xFF0077B6)
val PaytmNavy = Color(0xFF002970)
val PaytmNavyDeep = Color(0xFF001A4D)
val PaytmAccent = Color(0xFF20336B)

/** Brand shell: deep navy + warm gold accents. */
val BrandNavy = Color(0xFF0B1F3A)
val BrandNavyDeep = Color(0xFF06152A)
val BrandNavyMid = Color(0xFF132D52)
val BrandGold = Color(0xFFC9A84C)
val BrandGoldLight = Color(0xFFE8C97A)
val BrandGoldPale = Color(0xFFF9F2E1)
val BrandFieldBg = Color(0xFFF7F8FA)
val BrandFieldBorder = Color(0xFF263554)

/**
 * Status colors. DangerRed is also the error role of the light scheme.
 */
val SuccessGreen = Color(0xFF1AAB5B)
val WarningAmber = Color(0xFFF5A623)
val DangerRed = Color(0xFFE74C3C)
val InfoBlue = Color(0xFF3498DB)

val SurfaceLight = Color(0xFFFFFFFF)
val BackgroundLight = Color(0xFFF4F6FA)
val CardStroke = Color(0xFFE5EAF0)
val DividerColor = Color(0xFFEDF0F5)

/**
 * Text shades run from the darkest (primary) to the lightest (tertiary).
 */
val TextPrimary = Color(0xFF0F1F3A)
val TextSecondary = Color(0xFF5A6B85)
val TextTertiary = Color(0xFF8A99AE)

/**
 * White on-color for primary, secondary and container roles, and for dark-scheme onSurface.
 */
val TextOnPrimary = Color(0xFFFFFFFF)

// Soft tile tints
val TileAqua = Color(0xFFE8F8FE)
val TileMint = Color(0xFFE8F7EE)
val TileLavender = Color(0xFFEEE9FB)
val TilePeach = Color(0xFFFDEEDC)
val TilePink = Color(0xFFFCE4EC)
val TileSky = Color(0xFFE1F0FF)
