/*
 * Fetches the return PDF through the customer repository, saves it with savePdfToFile on the IO
 * dispatcher and opens it in a PDF viewer through a FileProvider URI. Outcomes land in statusMsg
 * or error.
 */
package com.calvelix.android.ui.screens.filing

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadPdf(
    app: ITRApp,
    context: Context,
    statusMsg: MutableState<String?>,
    error: MutableState<String?>,
    downloadingPdf: MutableState<Boolean>
) {
    when (val r = app.customerRepo.downloadItrPdf()) {
        is ApiResult.Failure -> { error.value = r.message }
        is ApiResult.Success -> {
            // Lets the catch tell a failed save from a failed open, so the error names the right
            // step.
            var saved = false
            try {
                // Save off the main thread, then open the file
                val file = withContext(Dispatchers.IO) {
                    savePdfToFile(context, r)
                }
                saved = true
                // The authority is the package name plus .fileprovider; FileProvider throws if no
                // provider declares that authority.
                val uri = FileProvider.getUriForFile(
                    context, "${context.packageName}.fileprovider", file
                )
                context.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/pdf")
                        // NEW_TASK allows starting from a non-activity context, and the read grant
                        // lets the viewer open the URI.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                )
                // Set only after startActivity returns; with no PDF viewer installed it throws and
                // the catch below reports it, as it does a failed save.
                statusMsg.value = "PDF saved to ${file.name}"
            } catch (e: Exception) {
                error.value = if (saved) "Saved, but couldn't open PDF: ${e.message}" else "Couldn't save PDF: ${e.message}"
            }
        }
    }
    // Runs after every branch, including a caught exception.
    downloadingPdf.value = false
}
