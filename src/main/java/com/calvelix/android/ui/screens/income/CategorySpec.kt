package com.calvelix.android.ui.screens.income

import com.calvelix.android.data.network.dto.IncomeBundleDto
import com.calvelix.android.ui.components.FieldSpec

/** Static config for one editable income category. */
data class CategorySpec(
    val title: String,
    val entryType: String,
    val fields: List<FieldSpec>,
    val labelOf: (Map<String, Any?>) -> String,
    val subtitleOf: (Map<String, Any?>) -> String,
    val data: (IncomeBundleDto) -> List<Map<String, Any?>>?,
)
