/*
 * Shows a password-change form and submits it through the app's auth repository, in a voluntary
 * mode or a forced mode chosen by forcedUserId. The field values, loading flag and error and
 * success messages are remembered Compose state held inside this composable. In voluntary mode the
 * first composition fetches the user id with me(). The submit button stays disabled until that id
 * is positive and all three fields are non-blank. A click checks the input locally, then launches
 * changePassword in the composition's coroutine scope, and in forced mode a success message leads
 * to a delayed return through onBack.
 */
package com.calvelix.android.ui.screens.changepassword

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.components.SectionTitle
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Two modes:
 *  - voluntary: userId resolved via the me() call.
 *  - forced: userId supplied via [forcedUserId]; returns automatically after success.
 */
@Composable
fun ChangePasswordScreen(onBack: () -> Unit, forcedUserId: Int? = null) {
    // The cast requires the application object to be an ITRApp, which is where authRepo comes
    // from.
    val app = LocalContext.current.applicationContext as ITRApp
    val scope = rememberCoroutineScope()
    // Forced mode needs a positive id. For example, forcedUserId = 0 or -1 falls back to voluntary
    // mode, so me() runs and supplies the id instead.
    val isForced = forcedUserId != null && forcedUserId > 0

    // In voluntary mode this starts at 0 and keeps submit disabled until me() resolves a real id.
    var userId by remember { mutableStateOf(forcedUserId ?: 0) }
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on each
    // recomposition. If me() succeeds with a null id, userId stays 0, so the button stays disabled
    // and no error is shown.
    LaunchedEffect(Unit) {
        if (!isForced) {
            // A lookup failure uses the same error slot as the validation messages, so it stays
            // visible until a valid submission clears it.
            when (val r = app.authRepo.me()) {
                is ApiResult.Success -> userId = r.value.id ?: 0
                is ApiResult.Failure -> error = r.message
            }
        }
    }

    // After a forced change succeeds, give the user a moment to read the
    // message, then go back.
    LaunchedEffect(success) {
        // Only a successful changePassword sets success to a non-null value. Each valid submit
        // first resets it to null, so every success changes this effect's key and restarts it.
        if (isForced && success != null) {
            delay(1500)
            onBack()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isForced) "Set a new password" else "Change password") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PaytmNavy,
                    titleContentColor = TextOnPrimary,
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp)
        ) {
            // This explanatory banner appears only in forced mode.
            if (isForced) {
                Text(
                    text = "You're using a default password. For security, please set a new password before continuing.",
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                )
            }

            SectionTitle(if (isForced) "Choose a new password" else "Update your password")
            PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    PaytmTextField(
                        value = current,
                        onValueChange = { current = it },
                        label = "Current password",
                        leadingIcon = Icons.Default.Lock,
                        isPassword = true,
                    )
                    Spacer(Modifier.height(10.dp))
                    PaytmTextField(
                        value = next,
                        onValueChange = { next = it },
                        label = "New password",
                        leadingIcon = Icons.Default.Lock,
                        isPassword = true,
                        supportingText = "At least 8 characters.",
                    )
                    Spacer(Modifier.height(10.dp))
                    PaytmTextField(
                        value = confirm,
                        onValueChange = { confirm = it },
                        label = "Confirm new password",
                        leadingIcon = Icons.Default.Lock,
                        isPassword = true,
                    )
                    // A failed validation sets error but leaves any earlier success message in
                    // place. Both messages are cleared only when a valid submission starts.
                    error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = DangerRed, style = MaterialTheme.typography.bodySmall)
                    }
                    success?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = SuccessGreen, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(16.dp))
                    // The blank checks here and the rule checks in onClick split validation.
                    // Emptiness disables the button, while mismatch, length and reuse are reported
                    // after a click.
                    PaytmPrimaryButton(
                        text = "Update password",
                        loading = loading,
                        enabled = current.isNotBlank() && next.isNotBlank() &&
                                  confirm.isNotBlank() && userId > 0,
                        onClick = {
                            when {
                                // The rules are checked in order and only the first failure is
                                // shown. For example, next = "abc" and confirm = "abd" gives the
                                // mismatch message, not the length message.
                                next != confirm -> error = "Passwords do not match."
                                // String.length counts UTF-16 code units, so this enforces the
                                // 8-character hint shown under the field in those units.
                                next.length < 8 -> error = "New password must be at least 8 characters."
                                // This is an exact, case-sensitive comparison, so "Secret12" and
                                // "secret12" count as different.
                                next == current ->
                                    error = "New password must be different from the current password."
                                else -> {
                                    // Setting loading and clearing both messages before the launch
                                    // means the button shows progress and old text disappears
                                    // straight away.
                                    loading = true
                                    error = null
                                    success = null
                                    scope.launch {
                                        // The call receives the userId, current and next values as
                                        // they were at click time.
                                        when (val r = app.authRepo.changePassword(
                                            userId = userId,
                                            currentPassword = current,
                                            newPassword = next,
                                        )) {
                                            is ApiResult.Success -> {
                                                // r.value is shown directly as the success text.
                                                // Clearing the fields afterwards also disables the
                                                // button again, because the blank checks fail.
                                                success = r.value
                                                current = ""; next = ""; confirm = ""
                                            }
                                            is ApiResult.Failure -> error = r.message
                                        }
                                        // Reached after both Success and Failure, so the button
                                        // leaves its loading state whichever way the request ends.
                                        loading = false
                                    }
                                }
                            }
                        },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // The footer text changes with the mode, describing what happens after a forced or a
            // voluntary change.
            Text(
                text = if (isForced)
                    "Once your password is updated, you'll be sent back to sign in with the new password."
                else
                    "For your security, you'll stay signed in after changing your password.",
                color = TextSecondary,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}
