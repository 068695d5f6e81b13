/*
 * Draws the sign-in page and turns LoginViewModel state into navigation. The fields and button
 * read vm.state and send edits and taps back to the view model. Two LaunchedEffects watch that
 * state: one calls onLoggedIn when success becomes true, and the other clears a pending user id in
 * the view model before calling onForcePasswordChange with it. Settings, forgot-password and
 * create-account only call the lambdas the caller supplies.
 */
package com.calvelix.android.ui.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calvelix.android.ITRApp
import com.calvelix.android.R
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.theme.BrandGold
import com.calvelix.android.ui.theme.BrandNavy
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.TextOnPrimary

/** Sign in with email or PAN and password; a required password change opens its own screen. */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onCreateAccount: () -> Unit,
    onForgotPassword: () -> Unit,
    onOpenSettings: () -> Unit,
    onForcePasswordChange: (Int) -> Unit,
) {
    val app = LocalContext.current.applicationContext as ITRApp
    // viewModel() keeps one instance per ViewModelStoreOwner, so the factory runs only on first
    // creation. Typed text and loading state survive recomposition and rotation.
    val vm: LoginViewModel = viewModel(factory = LoginViewModel.factory(app))
    val state = vm.state

    // Keyed on success, so it reruns only when the flag changes, and a false value does nothing.
    // If the screen re-enters composition while success is still true, onLoggedIn is called again.
    LaunchedEffect(state.success) { if (state.success) onLoggedIn() }
    LaunchedEffect(state.mustChangePasswordUserId) {
        // A null id (no change required, or already consumed) exits early.
        val userId = state.mustChangePasswordUserId ?: return@LaunchedEffect
        // Cleared before navigating, so returning to this screen does not send the user to the
        // password change again. The id was already copied into a local.
        vm.consumeMustChangePassword()
        onForcePasswordChange(userId)
    }

    // Background comes first so navy fills the whole screen. Padding after verticalScroll pads the
    // scrolled content, not the viewport.
    Column(
        Modifier.fillMaxSize().background(BrandNavy).verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            IconButton(onClick = onOpenSettings) { Icon(Icons.Default.Settings, "Settings", tint = TextOnPrimary) }
        }
        Image(
            painter = painterResource(R.drawable.logo_mscs),
            contentDescription = null,
            modifier = Modifier.size(88.dp).clip(RoundedCornerShape(20.dp)),
        )
        Spacer(Modifier.height(12.dp))
        Text(stringResource(R.string.firm_name), color = TextOnPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.tagline), color = BrandGold, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(24.dp))
        PaytmCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(20.dp)) {
                Text("Sign in", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(12.dp))
                PaytmTextField(state.identifier, vm::onIdentifier, "Email or PAN", leadingIcon = Icons.Default.Person)
                Spacer(Modifier.height(10.dp))
                PaytmTextField(state.password, vm::onPassword, "Password", leadingIcon = Icons.Default.Lock, isPassword = true)
                // Shown only while the view model reports an error.
                state.error?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = DangerRed, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(16.dp))
                // Requires a non-blank identifier but only a non-empty password, so a password of
                // spaces still enables the button.
                PaytmPrimaryButton(
                    "Sign in",
                    onClick = vm::login,
                    loading = state.loading,
                    enabled = state.identifier.isNotBlank() && state.password.isNotEmpty(),
                )
                TextButton(onClick = onForgotPassword) { Text("Forgot password?") }
            }
        }
        Spacer(Modifier.height(12.dp))
        // Sits outside the card on the navy background, so it uses TextOnPrimary.
        TextButton(onClick = onCreateAccount) { Text("New here? Create an account", color = TextOnPrimary) }
    }
}
