/*
 * Adds or updates one income entry of the editor's category. On success it closes the editor and
 * reloads income. A failure keeps the editor open and sets the error.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

suspend fun saveIncomeEntry(
    app: ITRApp,
    e: ActiveEditor.Entry,
    payload: Map<String, Any?>,
    statusMsg: MutableState<String?>,
    editor: MutableState<ActiveEditor?>,
    loading: MutableState<Boolean>,
    income: MutableState<IncomeBundleDto?>,
    error: MutableState<String?>,
    savingEditor: MutableState<Boolean>,
) {
    when (val r = app.customerRepo.saveIncomeEntry(e.category.entryType, payload)) {
        is ApiResult.Success -> {
            // A null initial value means the editor was opened without an existing entry, so the
            // message ends "entry added."; otherwise it ends "entry updated."
            statusMsg.value = "${e.category.title} ${if (e.initial == null) "entry added." else "entry updated."}"
            editor.value = null
            reloadIncome(app, loading, income, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
    // The flag clears on both outcomes, after any reload.
    savingEditor.value = false
}
