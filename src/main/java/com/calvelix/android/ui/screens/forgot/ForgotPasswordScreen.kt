/*
 * Renders a password-reset request screen where the user enters an email or PAN and the app's auth
 * repository is asked to send a reset link. Four remembered state values drive the UI: the typed
 * identifier, a loading flag, and separate success and error messages. Pressing the button clears
 * both messages, sets loading, awaits forgotPassword in a coroutine, then clears loading and shows
 * the message carried by the returned ApiResult.
 */
package com.calvelix.android.ui.screens.forgot

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextSecondary

import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordScreen(
    onBack: () -> Unit,
) {
    // The application object must be an ITRApp because the cast fails otherwise; it supplies
    // authRepo for the request below.
    val app = LocalContext.current.applicationContext as ITRApp
    // This scope is tied to the composition, so a request still running when the screen leaves
    // composition is cancelled along with it.
    val scope = rememberCoroutineScope()
    // Plain remember keeps these values across recompositions but not across a configuration
    // change such as rotation, so typed text and messages are reset then.
    var identifier by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var success by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Forgot password") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, "Back", tint = TextOnPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PaytmNavy,
                    titleContentColor = TextOnPrimary,
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(16.dp),
        ) {
            Text(
                "Enter your registered email or PAN. We'll send a reset link to your email.",
                style = MaterialTheme.typography.bodyMedium,
                color = TextSecondary,
            )
            Spacer(Modifier.height(16.dp))
            PaytmCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp)) {
                    // Editing the field clears only the error, so a success message from an
                    // earlier send stays visible while the user types.
                    PaytmTextField(
                        identifier,
                        { identifier = it; error = null },
                        label = "Email or PAN",
                    )
                    error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = DangerRed, style = MaterialTheme.typography.bodySmall)
                    }
                    success?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = SuccessGreen, style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(Modifier.height(16.dp))
                    PaytmPrimaryButton(
                        "Send reset link",
                        loading = loading,
                        enabled = identifier.isNotBlank(),
                        onClick = {
                            loading = true
                            success = null
                            error = null
                            scope.launch {
                                val r = app.authRepo.forgotPassword(identifier.trim())
                                // Loading is reset before branching so that both outcomes leave
                                // the button out of its loading state.
                                loading = false
                                // Success carries its display text in value and Failure in
                                // message, and only one of them is set here because both were
                                // cleared before launch.
                                when (r) {
                                    is ApiResult.Success -> success = r.value
                                    is ApiResult.Failure -> error = r.message
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}
