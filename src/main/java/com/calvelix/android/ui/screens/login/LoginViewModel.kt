/*
 * Drives the login screen by keeping one observable LoginState. Field edits replace it and clear
 * any error. login() runs the repository call in viewModelScope and writes success, error or a
 * forced password change back into that state. After handling a forced change, the screen calls
 * consumeMustChangePassword() to clear the stored user id.
 */
package com.calvelix.android.ui.screens.login

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.repo.AuthRepository
import kotlinx.coroutines.launch

class LoginViewModel(private val auth: AuthRepository) : ViewModel() {
    private val _state = mutableStateOf(LoginState())
    val state: LoginState get() = _state.value

    fun onIdentifier(v: String) {
        _state.value = _state.value.copy(identifier = v, error = null)
    }
    fun onPassword(v: String) {
        _state.value = _state.value.copy(password = v, error = null)
    }

    fun login() {
        val cur = _state.value
        // Ignores a second submission while a request is still in flight.
        if (cur.loading) return
        _state.value = cur.copy(loading = true, error = null, mustChangePasswordUserId = null)
        viewModelScope.launch {
            // Only the identifier is trimmed; the password is sent exactly as typed.
            when (val r = auth.login(_state.value.identifier.trim(), _state.value.password)) {
                is ApiResult.Success -> {
                    val body = r.value
                    if (body.mustChangePassword == true) {
                        // A missing or non-positive id cannot target a password change, so null or
                        // 0 falls back to plain success.
                        val userId = body.userId ?: 0
                        if (userId > 0) {
                            _state.value = _state.value.copy(loading = false, mustChangePasswordUserId = userId)
                        } else {
                            _state.value = _state.value.copy(success = true, loading = false)
                        }
                    } else {
                        _state.value = _state.value.copy(success = true, loading = false)
                    }
                }
                is ApiResult.Failure -> _state.value = _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun consumeMustChangePassword() {
        _state.value = _state.value.copy(mustChangePasswordUserId = null)
    }

    companion object {
        /**
         * Ignores modelClass and always builds a LoginViewModel from the app's authRepo, which is
         * why the cast is unchecked.
         */
        fun factory(app: ITRApp) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(app.authRepo) as T
        }
    }
}
