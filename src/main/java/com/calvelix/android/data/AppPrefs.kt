/*
 * Keeps app settings in one Preferences DataStore and exposes them through AppPrefs. Reads come in
 * two forms: Flows that emit again on every change, and suspend functions that take only the
 * current value with first(). Writes go through edit, which commits each block as a single
 * transaction. The base URL falls back to a build-time default when unset.
 */
package com.calvelix.android.data

import android.content.Context
import com.calvelix.android.BuildConfig
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so every AppPrefs instance shares one DataStore for this file name.
 */
val Context.dataStore by preferencesDataStore(name = "itr_prefs")

/**
 * Persists app preferences: the API base URL, the signed-in user's details
 * and the markers for notifications and actions already seen.
 */
class AppPrefs(private val context: Context) {

    private val keyBaseUrl = stringPreferencesKey("api_base_url")
    private val keyUserName = stringPreferencesKey("user_name")
    private val keyUserEmail = stringPreferencesKey("user_email")
    private val keyUserRole = stringPreferencesKey("user_role")
    private val keyLastSeenNotifId = intPreferencesKey("last_seen_notification_id")
    private val keyLastSeenActionAt = stringPreferencesKey("last_seen_action_at")

    val baseUrl: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[keyBaseUrl] ?: BuildConfig.DEFAULT_API_BASE_URL
    }

    suspend fun currentBaseUrl(): String =
        context.dataStore.data.map { it[keyBaseUrl] ?: BuildConfig.DEFAULT_API_BASE_URL }.first()

    suspend fun setBaseUrl(value: String) {
        context.dataStore.edit { it[keyBaseUrl] = ensureTrailingSlash(value) }
    }

    val userName: Flow<String?> = context.dataStore.data.map { it[keyUserName] }
    val userEmail: Flow<String?> = context.dataStore.data.map { it[keyUserEmail] }
    val userRole: Flow<String?> = context.dataStore.data.map { it[keyUserRole] }

    suspend fun saveUser(name: String, email: String, role: String) {
        // All three fields are written in one transaction, so collectors never see a partly saved
        // user.
        context.dataStore.edit {
            it[keyUserName] = name
            it[keyUserEmail] = email
            it[keyUserRole] = role
        }
    }

    suspend fun clearUser() {
        context.dataStore.edit {
            it.remove(keyUserName)
            it.remove(keyUserEmail)
            it.remove(keyUserRole)
            // Resetting the markers makes lastSeenNotificationId return 0 and lastSeenActionAt
            // return "" for the next user.
            it.remove(keyLastSeenNotifId)
            it.remove(keyLastSeenActionAt)
        }
    }

    suspend fun lastSeenNotificationId(): Int =
        context.dataStore.data.map { it[keyLastSeenNotifId] ?: 0 }.first()

    suspend fun setLastSeenNotificationId(id: Int) {
        context.dataStore.edit { it[keyLastSeenNotifId] = id }
    }

    // Gives "" when unset, which callers cannot tell apart from a stored empty value.
    suspend fun lastSeenActionAt(): String =
        context.dataStore.data.map { it[keyLastSeenActionAt] ?: "" }.first()

    suspend fun setLastSeenActionAt(value: String) {
        context.dataStore.edit { it[keyLastSeenActionAt] = value }
    }

    private fun ensureTrailingSlash(value: String): String =
        if (value.endsWith("/")) value else "$value/"
}
