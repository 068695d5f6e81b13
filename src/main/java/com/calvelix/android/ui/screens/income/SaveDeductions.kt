/*
 * Saves the deductions payload through the repository. On success it shows the text the repository
 * returned, closes the editor and reloads income. On failure it sets the error and leaves the
 * editor open.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

suspend fun saveDeductions(
    app: ITRApp,
    payload: Map<String, Any?>,
    statusMsg: MutableState<String?>,
    editor: MutableState<ActiveEditor?>,
    loading: MutableState<Boolean>,
    income: MutableState<IncomeBundleDto?>,
    error: MutableState<String?>,
    savingEditor: MutableState<Boolean>,
) {
    when (val r = app.customerRepo.saveDeductions(payload)) {
        is ApiResult.Success -> {
            statusMsg.value = r.value
            editor.value = null
            reloadIncome(app, loading, income, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
    // This reset runs after either branch, and after any reload has returned, so the saving flag
    // clears whether the save succeeded or failed.
    savingEditor.value = false
}
