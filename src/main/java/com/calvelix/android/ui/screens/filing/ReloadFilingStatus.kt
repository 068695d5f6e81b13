package com.calvelix.android.ui.screens.filing

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.FilingStatusDto

/**
 * Loads the filing status. error is cleared only on success. If a reload fails after an earlier
 * success, the old status stays on screen with the error text under it.
 */
internal suspend fun reload(
    app: ITRApp,
    loading: MutableState<Boolean>,
    status: MutableState<FilingStatusDto?>,
    error: MutableState<String?>,
) {
    loading.value = true
    when (val r = app.customerRepo.filingStatus()) {
        is ApiResult.Success -> { status.value = r.value; error.value = null }
        is ApiResult.Failure -> error.value = r.message
    }
    // Runs after both branches, so the spinner never sticks after a failure.
    loading.value = false
}
