/*
 * Copies a response body into a timestamped PDF file and returns that file.
 */
package com.calvelix.android.ui.screens.filing

import android.content.Context
import android.os.Environment
import com.calvelix.android.data.ApiResult
import java.io.File
import okhttp3.ResponseBody

internal fun savePdfToFile(context: Context, r: ApiResult<ResponseBody>): File {
    // Uses internal storage when getExternalFilesDir returns null.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    val file = File(dir, "ITR-${System.currentTimeMillis()}.pdf")
    // The cast throws on a Failure, so callers must pass a Success.
    val body = (r as ApiResult.Success<ResponseBody>).value
    file.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
    return file
}
