/*
 * Asks the repository to submit for review, then shows either its returned text or its failure
 * message. Neither branch clears the other holder.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult

suspend fun submitForReview(
    app: ITRApp,
    statusMsg: MutableState<String?>,
    error: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    when (val r = app.customerRepo.submitForReview()) {
        is ApiResult.Success -> statusMsg.value = r.value
        is ApiResult.Failure -> error.value = r.message
    }
    // The flag resets whichever branch ran.
    submitting.value = false
}
