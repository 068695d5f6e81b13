/*
 * Holds the registration form's values and request status as one immutable snapshot, with a
 * derived flag for whether submitting is allowed.
 */
package com.calvelix.android.ui.screens.register

data class RegisterState(
    val fullName: String = "",
    val email: String = "",
    val pan: String = "",
    val mobile: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val success: String? = null
) {
    /**
     * The checks count characters only, so any ten characters pass as a PAN; the flag is false
     * while a request is loading.
     */
    val canSubmit: Boolean
        get() = fullName.isNotBlank() &&
            email.isNotBlank() &&
            pan.length == 10 &&
            mobile.length == 10 &&
            password.length >= 6 &&
            !loading
}
