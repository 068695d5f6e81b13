/*
 * Builds the shared objects once at process start, in dependency order: network setup first, then
 * preferences, then the two repositories that each take those preferences.
 */
package com.calvelix.android

import android.app.Application
import com.calvelix.android.data.AppPrefs
import com.calvelix.android.data.network.NetworkModule
import com.calvelix.android.data.repo.AuthRepository
import com.calvelix.android.data.repo.CustomerRepository

/** Holds the app-wide preferences and repositories that every screen reaches through applicationContext. */
class ITRApp : Application() {
    lateinit var prefs: AppPrefs
    lateinit var authRepo: AuthRepository
    lateinit var customerRepo: CustomerRepository

    override fun onCreate() {
        super.onCreate()
        // Must run first, since NetworkModule.api reads the client built here and would throw on
        // an uninitialized lateinit.
        NetworkModule.init(this)
        prefs = AppPrefs(this)
        authRepo = AuthRepository(prefs)
        customerRepo = CustomerRepository(prefs)
    }
}
