/*
 * Sends the typed clarification note through the customer repository. On success it shows the
 * returned text, empties the note, sets clarificationOpen to false and calls reload. On failure it
 * only sets error, so the note stays for another try.
 */
package com.calvelix.android.ui.screens.filing

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.FilingStatusDto

internal suspend fun respondClarification(
    app: ITRApp,
    clarificationNote: MutableState<String>,
    statusMsg: MutableState<String?>,
    clarificationOpen: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    status: MutableState<FilingStatusDto?>,
    error: MutableState<String?>,
    sendingClarification: MutableState<Boolean>
) {
    when (val r = app.customerRepo.respondClarification(clarificationNote.value)) {
        is ApiResult.Success -> {
            statusMsg.value = r.value
            clarificationNote.value = ""
            clarificationOpen.value = false
            reload(app, loading, status, error)
        }
        is ApiResult.Failure -> error.value = r.message
    }
    // Cleared on both paths.
    sendingClarification.value = false
}
