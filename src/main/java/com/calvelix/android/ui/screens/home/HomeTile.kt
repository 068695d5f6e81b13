/*
 * Holds one home shortcut tile: its title, icon, icon and tile colours, and target route string.
 */
package com.calvelix.android.ui.screens.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeTile(
    val title: String, val icon: ImageVector, val iconColor: Color, val tileColor: Color, val route: String,
)
