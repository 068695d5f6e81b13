package com.calvelix.android.ui.screens.income

import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

/**
 * Saves tax paid, using the same flow as saveDeductions.
 */
suspend fun saveTaxPaid(
    app: ITRApp,
    payload: Map<String, Any?>,
    statusMsg: androidx.compose.runtime.MutableState<String?>,
    editor: androidx.compose.runtime.MutableState<ActiveEditor?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    income: androidx.compose.runtime.MutableState<IncomeBundleDto?>,
    error: androidx.compose.runtime.MutableState<String?>,
    savingEditor: androidx.compose.runtime.MutableState<Boolean>,
) {
    when (val r = app.customerRepo.saveTaxPaid(payload)) {
        is ApiResult.Success -> {
            // The server's reply is shown as the status.
            statusMsg.value = r.value
            // The editor stays open if the save fails.
            editor.value = null
            reloadIncome(app, loading, income, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
    // Cleared on both outcomes, after the reload completes.
    savingEditor.value = false
}
