package com.calvelix.android.ui.screens.income

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.IncomeBundleDto

/**
 * Loads the income bundle. On Failure the previous bundle is kept, so the lists stay visible with
 * the error under the submit button.
 */
suspend fun reloadIncome(
    app: ITRApp,
    loading: MutableState<Boolean>,
    income: MutableState<IncomeBundleDto?>,
    error: MutableState<String?>,
) {
    loading.value = true
    when (val r = app.customerRepo.income()) {
        is ApiResult.Success -> {
            income.value = r.value
            error.value = null
        }
        is ApiResult.Failure -> error.value = r.message
    }
    loading.value = false
}
