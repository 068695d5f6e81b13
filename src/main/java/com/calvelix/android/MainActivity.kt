/*
 * Hosts the Compose navigation graph and feeds it the route carried by a tapped alert, on first
 * launch and when a tap reaches the running activity. On start it may ask for the notification
 * permission and launches the alert check.
 */
package com.calvelix.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.calvelix.android.ui.nav.AppNavGraph
import com.calvelix.android.ui.theme.CalveLixAndroidTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /** Route handed in by a tapped notification (extra "route"); cleared once the graph has opened it. */
    private val deepLinkRoute = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on a normal launch, so the graph gets no route to open.
        deepLinkRoute.value = intent.getStringExtra(EXTRA_ROUTE)
        // Asked once, where the platform needs the permission to post the alerts.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        // Bound to lifecycleScope, so the check is cancelled if the activity is destroyed. It runs
        // on every onCreate, including recreation after rotation.
        lifecycleScope.launch { AlertCheck.run(this@MainActivity, application as ITRApp) }
        setContent {
            CalveLixAndroidTheme {
                // Reading deepLinkRoute.value inside setContent makes the graph recompose when
                // onNewIntent stores a new route.
                AppNavGraph(deepLinkRoute.value) { deepLinkRoute.value = null }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reached when a tap finds this activity on top (AlertCheck sets SINGLE_TOP and
        // CLEAR_TOP). getIntent() still returns the old intent, so the route is read from the new
        // one.
        deepLinkRoute.value = intent.getStringExtra(EXTRA_ROUTE)
    }

    companion object {
        const val EXTRA_ROUTE = "route"
    }
}
