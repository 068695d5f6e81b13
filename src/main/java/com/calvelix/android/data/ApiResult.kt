package com.calvelix.android.data

/** Outcome of a repository call: the value, or a message for the user and the HTTP code if any. */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()
    data class Failure(val message: String, val code: Int? = null) : ApiResult<Nothing>()
}
