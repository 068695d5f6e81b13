package com.calvelix.android.ui.screens.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A data class, so two tiles are equal when all five fields match.
 */
private data class HomeTile(
    val label: String, val icon: ImageVector, val tint: Color, val bg: Color, val route: String,
)
