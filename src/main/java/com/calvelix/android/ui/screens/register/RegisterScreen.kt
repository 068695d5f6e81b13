/*
 * Shows the sign-up form. Every value and message on it comes from RegisterViewModel's state, and
 * each field sends its edits to the matching setter. The view model is built by its factory from
 * the application object and is looked up by viewModel(), so recomposition keeps the same
 * instance. Submitting is left to vm::submit. The button takes its spinner from loading and its
 * enabled flag from canSubmit. The back arrow and the text link both call onDone. The screen does
 * not navigate by itself after success; it only shows the success text.
 */
package com.calvelix.android.ui.screens.register

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calvelix.android.ITRApp
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.screens.notifications.BackIcon
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary

/** New account form; the button is enabled only when [RegisterState.canSubmit]. */
@Composable
fun RegisterScreen(onDone: () -> Unit) {
    val app = LocalContext.current.applicationContext as ITRApp
    // The factory is handed the application object, so the view model can reach app-wide objects
    // without this screen passing them field by field.
    val vm: RegisterViewModel = viewModel(factory = RegisterViewModel.factory(app))
    // The state is read directly in composition, and every field and message below reads from it.
    val state = vm.state

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create account") },
                navigationIcon = { IconButton(onClick = onDone) { BackIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PaytmNavy, titleContentColor = TextOnPrimary),
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            PaytmCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp)) {
                    // Each field is fully controlled: it shows the state's value and sends each
                    // edit to the view model's setter.
                    PaytmTextField(state.fullName, vm::setFullName, "Full name")
                    Spacer(Modifier.height(10.dp))
                    PaytmTextField(state.email, vm::setEmail, "Email", keyboardType = KeyboardType.Email)
                    Spacer(Modifier.height(10.dp))
                    // The hint only describes the format; this screen does not check it.
                    PaytmTextField(state.pan, vm::setPan, "PAN", supportingText = "10 characters, e.g. ABCDE1234F")
                    Spacer(Modifier.height(10.dp))
                    PaytmTextField(state.mobile, vm::setMobile, "Mobile", keyboardType = KeyboardType.Phone)
                    Spacer(Modifier.height(10.dp))
                    // The length hint is display text; this composable enforces no rule.
                    PaytmTextField(state.password, vm::setPassword, "Password", isPassword = true, supportingText = "At least 6 characters.")
                    // The error and success lines are each drawn only when non-null, directly
                    // under the password field.
                    state.error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = DangerRed, style = MaterialTheme.typography.bodySmall)
                    }
                    state.success?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = SuccessGreen, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(16.dp))
                    // loading and enabled are passed separately, so the button can show progress
                    // and have its enabled state set by canSubmit independently.
                    PaytmPrimaryButton("Create account", onClick = vm::submit, loading = state.loading, enabled = state.canSubmit)
                    // A second exit alongside the app-bar arrow; both call onDone.
                    TextButton(onClick = onDone) { Text("Back to sign in") }
                }
            }
        }
    }
}
