/*
 * Asks the customer repository to submit the filing and writes the outcome into the caller's
 * Compose state holders: success shows the message, hides approval and reloads status; failure
 * records the error message.
 */
package com.calvelix.android.ui.screens.filing

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.FilingStatusDto

internal suspend fun submitFiling(
    app: ITRApp,
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
    successMsg: MutableState<String?>,
    showApprove: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    status: MutableState<FilingStatusDto?>,
) {
    when (val r = app.customerRepo.submitForFiling()) {
        is ApiResult.Success -> { successMsg.value = r.value; showApprove.value = false; reload(app, loading, status, error) }
        is ApiResult.Failure -> error.value = r.message
    }
    // Reset after either branch finishes, so on success the flag clears only once the reload call
    // returns.
    submitting.value = false
}
