/*
 * Wraps the authentication endpoints of ItrApi and turns each HTTP response or thrown network
 * error into an ApiResult that callers can show as a message. Every method gets its client through
 * api(), so the base URL stored in AppPrefs is read on each request. login and me also write the
 * signed-in user into AppPrefs. logout clears that record and NetworkModule's cookies, so prefs
 * follow the session the server last confirmed.
 */
package com.calvelix.android.data.repo

import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.AppPrefs
import com.calvelix.android.data.network.ItrApi
import com.calvelix.android.data.network.NetworkModule
import com.calvelix.android.data.network.dto.AuthMeDto
import com.calvelix.android.data.network.dto.ChangePasswordRequest
import com.calvelix.android.data.network.dto.LoginRequest
import com.calvelix.android.data.network.dto.LoginResponse
import com.calvelix.android.data.network.dto.RegisterRequest
import com.calvelix.android.data.network.dto.SimpleIdentifierRequest
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class AuthRepository(private val prefs: AppPrefs) {

    /**
     * This runs on every call instead of being kept in a field, so a base URL changed in Settings
     * applies to the next request without rebuilding the repository.
     */
    private suspend fun api(): ItrApi = NetworkModule.api(prefs.currentBaseUrl())

    suspend fun login(email: String, password: String): ApiResult<LoginResponse> = try {
        val response = api().login(LoginRequest(email, password))
        val body = response.body()
        // Any of three conditions fails the login: a non-2xx status, an empty body, or success
        // being false. The server's message is preferred over the default text, and the HTTP code
        // is passed along.
        if (!response.isSuccessful || body == null || !body.success) {
            ApiResult.Failure(body?.message ?: "Login failed", response.code())
        } else {
            // When a password change is required, the profile is not fetched and no user is saved.
            // The caller still gets success, but prefs keep whatever user they already held.
            if (body.mustChangePassword == true) {
                ApiResult.Success(body)
            } else {
                // A failed profile lookup does not fail the login itself.
                val me = runCatching { api().me().body() }.getOrNull()
                // The user is saved only when both email and role came back. A missing name is
                // stored as an empty string.
                if (me?.email != null && me.role != null) {
                    prefs.saveUser(me.name ?: "", me.email, me.role)
                }
                ApiResult.Success(body)
            }
        }
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    suspend fun me(): ApiResult<AuthMeDto> = try {
        val response = api().me()
        val body = response.body()
        // A missing email counts as not signed in. Unlike login, a missing role does not stop the
        // save and defaults to Customer.
        if (!response.isSuccessful || body == null || body.email == null) {
            ApiResult.Failure("Not signed in", response.code())
        } else {
            prefs.saveUser(body.name ?: "", body.email, body.role ?: "Customer")
            ApiResult.Success(body)
        }
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    suspend fun logout(): ApiResult<Unit> = try {
        // A failed server call is ignored, so local sign-out happens even offline. The call runs
        // before clearCookies, so the request goes out before the local cookie store is emptied.
        runCatching { api().logout() }
        NetworkModule.clearCookies()
        prefs.clearUser()
        ApiResult.Success(Unit)
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    suspend fun register(
        fullName: String,
        email: String,
        password: String,
        pan: String,
        mobile: String,
    ): ApiResult<String> = try {
        // PAN is upper-cased before sending, so abcde1234f becomes ABCDE1234F. The other fields
        // are sent as typed.
        val response = api().register(
            RegisterRequest(
                fullName = fullName,
                email = email,
                password = password,
                pan = pan.uppercase(),
                mobile = mobile,
            ),
        )
        val body = response.body()
        // success must be exactly true, so a 2xx body with a null flag is treated as a failure.
        if (response.isSuccessful && body?.success == true) {
            ApiResult.Success(body.message ?: "Registration successful.")
        } else {
            ApiResult.Failure(body?.message ?: "Registration failed", response.code())
        }
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    suspend fun changePassword(
        userId: Int,
        currentPassword: String,
        newPassword: String,
    ): ApiResult<String> = try {
        val response = api().changePassword(
            ChangePasswordRequest(userId, currentPassword, newPassword),
        )
        val body = response.body()
        // This uses the same rule as register: a 2xx status alone is not enough without success
        // being true.
        if (response.isSuccessful && body?.success == true) {
            ApiResult.Success(body.message ?: "Password updated.")
        } else {
            ApiResult.Failure(body?.message ?: "Could not change password", response.code())
        }
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }

    suspend fun forgotPassword(identifier: String): ApiResult<String> = try {
        val response = api().forgotPassword(SimpleIdentifierRequest(identifier))
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            // The default success text does not say whether the account exists.
            ApiResult.Success(body.message ?: "If an account exists, a reset link has been sent.")
        } else {
            ApiResult.Failure(body?.message ?: "Request failed", response.code())
        }
    } catch (e: UnknownHostException) {
        ApiResult.Failure("Server unreachable. Check the API URL in Settings.")
    } catch (e: ConnectException) {
        ApiResult.Failure("Could not connect to server.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Failure("Request timed out. Try again.")
    } catch (e: Exception) {
        ApiResult.Failure(e.message ?: "Unexpected error")
    }
}
