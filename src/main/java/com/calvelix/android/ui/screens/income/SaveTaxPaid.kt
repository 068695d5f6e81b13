/*
 * Saves the tax-paid payload. On success it shows the repository's returned text, closes the
 * editor and reloads income. A failure keeps the editor open and sets the error.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

suspend fun saveTaxPaid(
    app: ITRApp,
    payload: Map<String, Any?>,
    statusMsg: MutableState<String?>,
    editor: MutableState<ActiveEditor?>,
    loading: MutableState<Boolean>,
    income: MutableState<IncomeBundleDto?>,
    error: MutableState<String?>,
    savingEditor: MutableState<Boolean>,
) {
    when (val r = app.customerRepo.saveTaxPaid(payload)) {
        is ApiResult.Success -> {
            statusMsg.value = r.value
            editor.value = null
            reloadIncome(app, loading, income, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
    // This reset runs on both outcomes, so the saving flag does not stay set after a failed save.
    savingEditor.value = false
}
