/*
 * Deletes one income entry of the given category through the customer repository. On success it
 * posts a status message and reloads the income bundle into the shared state holders. On failure
 * only the error holder changes.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

suspend fun removeIncomeEntry(
    app: ITRApp,
    cat: CategorySpec,
    id: Int,
    statusMsg: MutableState<String?>,
    loading: MutableState<Boolean>,
    income: MutableState<IncomeBundleDto?>,
    error: MutableState<String?>,
) {
    when (val r = app.customerRepo.deleteIncomeEntry(cat.entryType, id)) {
        is ApiResult.Success -> {
            statusMsg.value = "${cat.title} entry removed."
            // The reload runs only after the delete succeeds, so a failed delete never triggers a
            // reload.
            reloadIncome(app, loading, income, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
}
