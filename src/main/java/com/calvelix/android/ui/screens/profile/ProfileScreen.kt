/*
 * Shows a customer profile fetched once from the customer repository, with read-only identity rows
 * and editable personal and bank fields. On entry a LaunchedEffect fetches the profile and stores
 * either the profile or the failure message, then clears loading. The Scaffold body then shows a
 * spinner, an error text or the form, depending on that state. Edits live in remembered
 * MutableState holders seeded from the loaded profile. The save button launches saveProfile in the
 * screen's coroutine scope and hands it those holders, so it reads the current edits and writes
 * results back into the same state the UI observes.
 */
package com.calvelix.android.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.CustomerProfileDto
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.components.SectionTitle
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import kotlinx.coroutines.launch

/**
 * Customer profile screen (Identity / Personal / Bank). PAN and email are
 * display-only; personal and bank details can be edited and saved.
 */
@Composable
fun ProfileScreen(onBack: () -> Unit) {
    // The current composition's context supplies the application object.
    val ctx = LocalContext.current
    // The cast throws ClassCastException if the application class is not ITRApp.
    val app = ctx.applicationContext as ITRApp
    // This scope is tied to this composable, so a save still running is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // Starting at true makes the first frame show the spinner instead of the "Profile not
    // available." branch before the fetch has run.
    var loading by remember { mutableStateOf(true) }
    // The states that saveProfile reads and reports through are also kept as they are.
    val savingState = remember { mutableStateOf(false) }
    // Delegating with by reads and writes savingState.value, so the button and saveProfile see one
    // shared value.
    var saving by savingState
    var profile by remember { mutableStateOf<CustomerProfileDto?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val successState = remember { mutableStateOf<String?>(null) }
    var success by successState

    // A Unit key runs this once per entry into composition; recomposition does not repeat the
    // fetch.
    LaunchedEffect(Unit) {
        loading = true
        // On failure profile stays null, so the null branch below shows r.message.
        when (val r = app.customerRepo.profile()) {
            is ApiResult.Success -> profile = r.value
            is ApiResult.Failure -> error = r.message
        }
        // Runs after either branch, so the spinner is removed on both success and failure.
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Profile") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PaytmNavy, titleContentColor = TextOnPrimary),
            )
        },
    ) { padding ->
        if (loading) {
            Column(Modifier.padding(padding).fillMaxSize(),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
            }
            // Leaves only the content lambda, so nothing below is composed while loading.
            return@Scaffold
        }
        // Copying the delegated var into a local val lets the compiler smart-cast it to non-null
        // below.
        val p = profile
        if (p == null) {
            Column(Modifier.padding(padding).padding(16.dp)) {
                // The fallback text appears when loading ended without a profile and without a
                // message.
                Text(error ?: "Profile not available.", color = DangerRed)
            }
            return@Scaffold
        }

        // Editable fields, seeded from the loaded profile.
        val fullNameState = remember { mutableStateOf(p.fullName ?: "") }
        // remember has no key, so these fields are seeded only the first time the form is
        // composed; a later change to profile does not overwrite what the user typed.
        var fullName by fullNameState
        val mobileState = remember { mutableStateOf(p.mobile ?: "") }
        var mobile by mobileState
        val aadhaarState = remember { mutableStateOf(p.aadhaarNumber ?: "") }
        var aadhaar by aadhaarState
        val addressState = remember { mutableStateOf(p.residentialAddress ?: "") }
        var address by addressState
        val cityState = remember { mutableStateOf(p.city ?: "") }
        var city by cityState
        val stateState = remember { mutableStateOf(p.state ?: "") }
        var state by stateState
        val pincodeState = remember { mutableStateOf(p.pinCode ?: "") }
        var pincode by pincodeState
        val bankNameState = remember { mutableStateOf(p.bankName ?: "") }
        var bankName by bankNameState
        val accountNumberState = remember { mutableStateOf(p.accountNumber ?: "") }
        var accountNumber by accountNumberState
        val ifscState = remember { mutableStateOf(p.ifscCode ?: "") }
        var ifsc by ifscState

        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
        ) {
            SectionTitle("Identity")
            PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    // Null identity values are shown as a dash rather than an empty row.
                    LabelRow("PAN", p.pan ?: "—")
                    LabelRow("Email", p.email ?: "—")
                    LabelRow("Assessment year", p.assessmentYear ?: "—")
                    LabelRow("ITR form", p.itrFormType ?: "—")
                    LabelRow("Filing status", p.filingStatus ?: "—")
                }
            }
            Spacer(Modifier.height(8.dp))

            SectionTitle("Personal details")
            PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    PaytmTextField(fullName, { fullName = it }, "Full name")
                    Spacer(Modifier.height(10.dp))
                    // Non-digits are dropped before the cap: typing "+91 98765 43210" gives digits
                    // "919876543210", which take(10) cuts to "9198765432".
                    PaytmTextField(mobile, { mobile = it.filter(Char::isDigit).take(10) }, "Mobile", keyboardType = KeyboardType.Phone)
                    Spacer(Modifier.height(10.dp))
                    // Keeps at most 12 digits; an empty value is allowed, since nothing here
                    // requires a length.
                    PaytmTextField(aadhaar, { aadhaar = it.filter(Char::isDigit).take(12) }, "Aadhaar (optional)", keyboardType = KeyboardType.Number)
                    Spacer(Modifier.height(10.dp))
                    PaytmTextField(address, { address = it }, "Residential address", singleLine = false)
                    Spacer(Modifier.height(10.dp))
                    Row {
                        // Equal weights split the row width evenly between City and State.
                        PaytmTextField(city, { city = it }, "City", Modifier.weight(1f))
                        Spacer(Modifier.width(10.dp))
                        PaytmTextField(state, { state = it }, "State", Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(10.dp))
                    // Keeps at most 6 digits.
                    PaytmTextField(pincode, { pincode = it.filter(Char::isDigit).take(6) }, "PIN", keyboardType = KeyboardType.Number)
                }
            }
            Spacer(Modifier.height(8.dp))

            SectionTitle("Bank account (for refund)")
            PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    PaytmTextField(bankName, { bankName = it }, "Bank name")
                    Spacer(Modifier.height(10.dp))
                    // Only non-digits are removed here; the length is not capped.
                    PaytmTextField(accountNumber, { accountNumber = it.filter(Char::isDigit) }, "Account number", keyboardType = KeyboardType.Number)
                    Spacer(Modifier.height(10.dp))
                    // Uppercases and cuts to 11 characters without filtering, so "sbin0001234x"
                    // becomes "SBIN0001234" and spaces or symbols stay.
                    PaytmTextField(ifsc, { ifsc = it.uppercase().take(11) }, "IFSC")
                }
            }

            // The spacer sits inside let, so the gap appears only when there is a message to show.
            error?.let { Spacer(Modifier.height(10.dp)); Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = DangerRed) }
            success?.let { Spacer(Modifier.height(10.dp)); Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = SuccessGreen) }
            Spacer(Modifier.height(16.dp))
            PaytmPrimaryButton(
                "Save changes",
                modifier = Modifier.padding(horizontal = 16.dp),
                loading = saving,
                onClick = {
                    saving = true; error = null; success = null
                    // saveProfile sends the edited personal and bank fields and keeps the rest as
                    // loaded; either outcome clears saving.
                    scope.launch {
                        // The MutableState objects themselves are passed, not their values, so the
                        // coroutine reads the text as it is when it runs and can update the
                        // success, error and saving state that this screen renders.
                        saveProfile(p, app, fullNameState, mobileState, aadhaarState, addressState, cityState, stateState,
                            pincodeState, bankNameState, accountNumberState, ifscState, successState, errorState, savingState)
                    }
                },
            )
        }
    }
}

/**
 * The label takes all remaining width through weight(1f), so the value keeps its natural width at
 * the right edge; a long value narrows the label column.
 */
@Composable
private fun LabelRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
        Text(value, color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium)
    }
}
