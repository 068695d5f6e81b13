package com.calvelix.android.ui.screens.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.calvelix.android.ui.theme.TextOnPrimary

/* Top app bar icons. */
@Composable
fun BackIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts, and the TextOnPrimary tint keeps it
    // visible on the primary-coloured bar.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = TextOnPrimary
    )
}

@Composable
fun MarkAllReadIcon() {
    Icon(
        imageVector = Icons.Default.DoneAll,
        contentDescription = "Mark all read",
        tint = TextOnPrimary
    )
}
