package com.calvelix.android.ui.screens.filing

import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.FilingStatusDto

internal suspend fun dismissAction(
    app: ITRApp,
    statusMsg: androidx.compose.runtime.MutableState<String?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    status: androidx.compose.runtime.MutableState<FilingStatusDto?>,
    error: androidx.compose.runtime.MutableState<String?>,
    clearing: androidx.compose.runtime.MutableState<Boolean>
) {
    when (val r = app.customerRepo.clearAction()) {
        is ApiResult.Success -> { statusMsg.value = "Action dismissed."; reload(app, loading, status, error) }
        is ApiResult.Failure -> error.value = r.message
    }
    // Runs after either outcome, and only once the reload has finished, so the clearing flag stays
    // set until the refreshed status is in place.
    clearing.value = false
}
