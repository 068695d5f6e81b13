package com.calvelix.android.ui.screens.login

/** Login screen state. */
data class LoginState(
    val identifier: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    /** Set after login when the user has to change the password first; holds that user's id. */
    val mustChangePasswordUserId: Int? = null,
)
