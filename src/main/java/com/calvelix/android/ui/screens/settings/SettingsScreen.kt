/*
 * Shows a settings page where the user can view and change the API base URL kept in the
 * application's prefs, plus an About card. On first composition the stored URL is read into local
 * state. Each edit updates that state and hides any earlier confirmation. Save writes the trimmed
 * text back through prefs in a coroutine and then shows a confirmation. The About card reads only
 * string resources and the build version, so it holds no state.
 */
package com.calvelix.android.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.BuildConfig
import com.calvelix.android.ITRApp
import com.calvelix.android.R
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.screens.notifications.BackIcon
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Assumes the application class is ITRApp; any other Application makes this cast throw
    // ClassCastException.
    val app = context.applicationContext as ITRApp
    val scope = rememberCoroutineScope()
    // The field stays empty until the effect below loads the stored URL; a null saved means no
    // confirmation is shown.
    var url by remember { mutableStateOf("") }
    var saved by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on recompositions,
    // which would otherwise overwrite the user's edits with the stored value.
    LaunchedEffect(Unit) { url = app.prefs.currentBaseUrl() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { appBarTitle() },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PaytmNavy, titleContentColor = TextOnPrimary),
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(16.dp)) {
            Text("API server URL", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(6.dp))
            Text(
                "Set the base URL for your ITR Portal API. Should end with /api/.",
                color = TextSecondary, style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(12.dp))
            PaytmCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    // Clearing saved on every keystroke keeps the confirmation from describing
                    // text that has since changed.
                    PaytmTextField(url, { url = it; saved = null }, "https://your-server/api/")
                    Spacer(Modifier.height(12.dp))
                    PaytmPrimaryButton("Save", onClick = {
                        scope.launch {
                            app.prefs.setBaseUrl(url.trim())
                            // Set only after setBaseUrl returns; if it throws, this line is
                            // skipped and no confirmation appears.
                            saved = "Saved. The new URL will be used for the next request."
                        }
                    })
                    // The spacer and message are composed only while a confirmation is pending.
                    saved?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = SuccessGreen, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            Text("About", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(6.dp))
            PaytmCard(Modifier.fillMaxWidth()) {
                aboutCardContent()
            }
        }
    }
}

@Composable
private fun appBarTitle() {
    Text("Settings")
}

/** About: the app, the practice behind it and the version. */
@Composable
private fun aboutCardContent() {
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.app_name), color = TextPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(stringResource(R.string.firm_name), color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
        Text(stringResource(R.string.tagline), color = TextSecondary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(6.dp))
        // VERSION_NAME comes from the generated BuildConfig, so it matches the build's configured
        // version name.
        Text("Version ${BuildConfig.VERSION_NAME}", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
    }
}
