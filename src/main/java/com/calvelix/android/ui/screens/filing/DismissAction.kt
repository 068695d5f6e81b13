/*
 * Asks the customer repository to clear the pending action; success sets a status message and
 * calls reload, while failure stores the message in error.
 */
package com.calvelix.android.ui.screens.filing

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.FilingStatusDto

internal suspend fun dismissAction(
    app: ITRApp,
    statusMsg: MutableState<String?>,
    loading: MutableState<Boolean>,
    status: MutableState<FilingStatusDto?>,
    error: MutableState<String?>,
    clearing: MutableState<Boolean>
) {
    when (val r = app.customerRepo.clearAction()) {
        is ApiResult.Success -> { statusMsg.value = "Action dismissed."; reload(app, loading, status, error) }
        is ApiResult.Failure -> error.value = r.message
    }
    // Reset after both branches, so the clearing flag always drops.
    clearing.value = false
}
