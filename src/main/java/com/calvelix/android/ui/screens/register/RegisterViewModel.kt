/*
 * Keeps the registration form as a Compose-observed RegisterState and replaces the whole snapshot
 * on each edit. Setters trim input to size, and submit returns early unless canSubmit holds. It
 * then marks loading and swaps in the outcome of AuthRepository.register. A factory builds the
 * view model with the app's auth repository.
 */
package com.calvelix.android.ui.screens.register

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.repo.AuthRepository
import kotlinx.coroutines.launch

class RegisterViewModel(private val auth: AuthRepository) : ViewModel() {

    /**
     * mutableStateOf makes composables reading state recompose whenever a new snapshot is
     * assigned.
     */
    private var stateHolder by mutableStateOf(RegisterState())

    val state get() = stateHolder

    fun setFullName(v: String) { stateHolder = state.copy(fullName = v) }
    fun setEmail(v: String) { stateHolder = state.copy(email = v) }
    /**
     * "ABCDE1234FX" is kept as "ABCDE1234F".
     */
    fun setPan(v: String) { stateHolder = state.copy(pan = v.take(10)) }
    /**
     * Non-digits are removed before truncating, so "+91 98765 43210" gives "919876543210" and then
     * "9198765432".
     */
    fun setMobile(v: String) { stateHolder = state.copy(mobile = v.filter { it.isDigit() }.take(10)) }
    fun setPassword(v: String) { stateHolder = state.copy(password = v) }

    fun submit() {
        if (!state.canSubmit) return
        // With loading set, canSubmit is false, so repeat calls return early until the request
        // finishes.
        stateHolder = state.copy(loading = true)
        viewModelScope.launch {
            // The arguments are read before suspending. The failure branch copies state after the
            // call returns, so edits made meanwhile are kept.
            stateHolder = when (val r = auth.register(
                fullName = state.fullName.trim(),
                email = state.email.trim(),
                password = state.password,
                pan = state.pan.trim(),
                mobile = state.mobile.trim()
            )) {
                // On success the form is reset, keeping only the success message.
                is ApiResult.Success -> RegisterState(success = r.value)
                is ApiResult.Failure -> state.copy(loading = false, error = r.message)
            }
        }
    }

    companion object {
        fun factory(app: ITRApp) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = RegisterViewModel(app.authRepo) as T
        }
    }
}
