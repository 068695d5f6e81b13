package com.calvelix.android.ui.components

import androidx.compose.ui.text.input.KeyboardType

/** One input of an [EntryEditorSheet]: the payload key, its label and keyboard, and an optional hint. */
data class FieldSpec(
    val key: String,
    val label: String,
    val keyboardType: KeyboardType = KeyboardType.Text,
    val required: Boolean = false,
    val helper: String? = null,
)
