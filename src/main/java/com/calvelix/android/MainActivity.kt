package com.calvelix.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.calvelix.android.ui.nav.AppNavGraph
import com.calvelix.android.ui.theme.CalveLixAndroidTheme

class MainActivity : ComponentActivity() {
    /** Route handed in by a tapped notification (extra "route"); cleared once the graph has opened it. */
    private val deepLinkRoute = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deepLinkRoute.value = intent.getStringExtra(EXTRA_ROUTE)
        setContent {
            CalveLixAndroidTheme {
                AppNavGraph(deepLinkRoute.value) { deepLinkRoute.value = null }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        deepLinkRoute.value = intent.getStringExtra(EXTRA_ROUTE)
    }

    companion object {
        const val EXTRA_ROUTE = "route"
    }
}
