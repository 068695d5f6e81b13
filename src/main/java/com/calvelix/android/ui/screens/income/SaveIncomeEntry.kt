package com.calvelix.android.ui.screens.income

import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

suspend fun saveIncomeEntry(
    app: ITRApp,
    e: ActiveEditor.Entry,
    payload: Map<String, Any?>,
    statusMsg: androidx.compose.runtime.MutableState<String?>,
    editor: androidx.compose.runtime.MutableState<ActiveEditor?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    income: androidx.compose.runtime.MutableState<IncomeBundleDto?>,
    error: androidx.compose.runtime.MutableState<String?>,
    savingEditor: androidx.compose.runtime.MutableState<Boolean>,
) {
    when (val r = app.customerRepo.saveIncomeEntry(e.category.entryType, payload)) {
        is ApiResult.Success -> {
            // A null initial means a new entry, so the message says "entry added."; otherwise it
            // says "entry updated."
            statusMsg.value = "${e.category.title} ${if (e.initial == null) "entry added." else "entry updated."}"
            // The editor closes only on success, so a failed save keeps the form and its input
            // open.
            editor.value = null
            reloadIncome(app, loading, income, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
    // Cleared on both outcomes, and only after the reload has finished.
    savingEditor.value = false
}
