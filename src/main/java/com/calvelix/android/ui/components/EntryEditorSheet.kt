/*
 * Shows a modal bottom sheet with one text field per FieldSpec, seeded from the initial map, and
 * hands a payload map to onSave when the save button passes validation. Typed text lives in a
 * state map keyed by field key, so edits survive recomposition until initial or fields change.
 * Validation runs only on click: the first blank required field sets a local message and stops the
 * save. The payload carries the existing id under "Id", leaves out blank fields, and turns
 * numeric-keyboard fields into Double values where they parse.
 */
package com.calvelix.android.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.TextPrimary

/**
 * Bottom-sheet editor (add / edit) for module entities.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EntryEditorSheet(
    title: String,
    fields: List<FieldSpec>,
    initial: Map<String, Any?>?,
    onDismiss: () -> Unit,
    onSave: (Map<String, Any?>) -> Unit,
    saving: Boolean = false,
    error: String? = null,
    saveLabel: String = "Save"
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keyed on initial and fields, so passing a new map or list instance rebuilds this state and
    // discards whatever the user has typed.
    val values = remember(initial, fields) {
        mutableStateMapOf<String, String>().apply {
            // A field keyed "Amount" falls back to initial["amount"] when the exact key is absent;
            // a missing or null value seeds an empty string.
            fields.forEach { f ->
                val v = initial?.get(f.key)
                    ?: initial?.get(f.key.replaceFirstChar { c -> c.lowercaseChar() })
                put(f.key, v?.toString() ?: "")
            }
        }
    }
    // Holds only the required-field message; the caller's error is shown in its place whenever
    // both are set.
    var localError by remember { mutableStateOf<String?>(null) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = TextPrimary)
            Spacer(Modifier.height(12.dp))
            fields.forEach { f ->
                PaytmTextField(
                    value = values[f.key].orEmpty(),
                    onValueChange = { values[f.key] = it },
                    label = f.label + if (f.required) " *" else "",
                    keyboardType = f.keyboardType,
                    supportingText = f.helper
                )
                Spacer(Modifier.height(10.dp))
            }
            (error ?: localError)?.let {
                Text(it, color = DangerRed, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(8.dp))
            }
            PaytmPrimaryButton(
                text = saveLabel,
                onClick = {
                    val missing = fields.firstOrNull { f -> f.required && values[f.key].isNullOrBlank() }
                    if (missing != null) {
                        // Only the first missing field, in list order, is reported, for example
                        // "Amount is required.".
                        localError = "${missing.label} is required."
                        return@PaytmPrimaryButton
                    }
                    localError = null
                    val payload = mutableMapOf<String, Any?>()
                    if (initial != null && (initial["id"] != null || initial["Id"] != null)) {
                        // "id" wins over "Id" when both exist, and the value is always written
                        // under "Id".
                        payload["Id"] = initial["id"] ?: initial["Id"]
                    }
                    fields.forEach { f ->
                        val text = values[f.key].orEmpty()
                        // Blank fields are left out of the payload rather than sent as empty
                        // strings.
                        if (text.isNotBlank()) {
                            val numeric = f.keyboardType == KeyboardType.Number
                                || f.keyboardType == KeyboardType.Decimal
                                || f.keyboardType == KeyboardType.NumberPassword
                            // With a Decimal keyboard "12.50" becomes the Double 12.5, while "12a"
                            // fails to parse and is kept as the string.
                            payload[f.key] = (if (numeric) text.toDoubleOrNull() else null) ?: text
                        }
                    }
                    onSave(payload)
                },
                loading = saving
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}
