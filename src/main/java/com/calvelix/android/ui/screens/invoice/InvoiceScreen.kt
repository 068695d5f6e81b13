/*
 * Shows the customer's invoice with its tax lines and payment state, and offers online payment or
 * a report of an offline payment. A LaunchedEffect loads the invoice and payment config once
 * through reloadInvoice, with a full-screen spinner until it returns. All screen state lives in
 * remembered MutableStates, and the same state objects are passed to invoicePaymentFlow and
 * offlinePaymentNotify. Payment buttons appear only while a balance is pending. The offline dialog
 * sits outside the Scaffold, and the notifying flag keeps its buttons and dismissal locked during
 * a request.
 */
package com.calvelix.android.ui.screens.invoice

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.data.network.dto.PaymentConfigDto
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.components.SectionTitle
import com.calvelix.android.ui.screens.notifications.BackIcon
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.InfoBlue
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/** The invoice and its payment status, with online payment (when enabled) and an offline-payment notice. */
@Composable
fun InvoiceScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as ITRApp
    // Scoped to this composition, so a payment or notify coroutine still running is cancelled when
    // the screen leaves.
    val scope = rememberCoroutineScope()

    val invoice = remember { mutableStateOf<InvoiceDto?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val payConfig = remember { mutableStateOf<PaymentConfigDto?>(null) }
    val loading = remember { mutableStateOf(true) }
    val paying = remember { mutableStateOf(false) }
    val payMsg = remember { mutableStateOf<String?>(null) }
    // Chooses the message colour below: "error" gives red, "ok" gives green, and any other value
    // gives blue.
    val payMsgKind = remember { mutableStateOf("info") }
    val offlineOpen = remember { mutableStateOf(false) }
    // These form fields are remembered by the screen, not the dialog, so typed values survive
    // closing and reopening it.
    val mode = remember { mutableStateOf("") }
    val reference = remember { mutableStateOf("") }
    val paidOn = remember { mutableStateOf("") }
    val notifying = remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition, not on recomposition. loading is
    // cleared only here and is not passed to the helpers, so their later reloads never bring back
    // the full-screen spinner.
    LaunchedEffect(Unit) {
        reloadInvoice(app, invoice, error, payConfig)
        loading.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Invoice") },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PaytmNavy, titleContentColor = TextOnPrimary),
            )
        },
    ) { padding ->
        val inv = invoice.value
        // return@Scaffold ends the content lambda here, so only the spinner is drawn.
        if (loading.value) {
            Column(Modifier.padding(padding).fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator() }
            return@Scaffold
        }
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            // Covers a failed first load (invoice null, error set) and an answer with hasInvoice
            // false. A set error takes the place of the default message and turns red.
            if (inv == null || !inv.hasInvoice) {
                Text(error.value ?: "No invoice has been raised yet.", modifier = Modifier.padding(16.dp),
                    color = if (error.value != null) DangerRed else TextSecondary)
                return@Column
            }
            SectionTitle("Invoice ${inv.invoiceNumber ?: ""}")
            PaytmCard(Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    KV("Customer", inv.customerName ?: "—")
                    KV("PAN", inv.pan ?: "—")
                    KV("Assessment year", inv.assessmentYear ?: "—")
                    KV("SAC code", inv.sacCode ?: "—")
                    KV("Basic value", money(inv.basicValue))
                    // true shows a single IGST line with its rate, for example "IGST (18.0%)".
                    // false or null shows CGST and SGST instead, and a missing rate prints as
                    // 0.0%.
                    if (inv.isInterState == true) {
                        KV("IGST (${inv.gstRate ?: 0.0}%)", money(inv.igstAmount))
                    } else {
                        KV("CGST", money(inv.cgstAmount))
                        KV("SGST", money(inv.sgstAmount))
                    }
                    KV("Bill amount", money(inv.billAmount))
                }
            }
            Spacer(Modifier.height(8.dp))
            SectionTitle("Payment")
            PaytmCard(Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    KV("Status", inv.paymentStatus ?: "—")
                    KV("Amount received", money(inv.amountReceived))
                    KV("Balance pending", money(inv.balancePending))
                    // These optional lines appear only when the server sent a value.
                    inv.paymentMode?.let { KV("Mode", it) }
                    inv.receiptDate?.let { KV("Paid on", it) }
                    inv.paymentRemarks?.let { KV("Remarks", it) }
                }
            }
            // Set by a call after the invoice is already shown, so the old invoice stays visible
            // with the error under it.
            error.value?.let { Text(it, modifier = Modifier.padding(16.dp), color = DangerRed) }
            payMsg.value?.let {
                val color = when (payMsgKind.value) { "error" -> DangerRed; "ok" -> SuccessGreen; else -> InfoBlue }
                Text(it, modifier = Modifier.padding(16.dp), color = color)
            }
            // A null balance counts as 0.0, which hides both payment buttons.
            if ((inv.balancePending ?: 0.0) > 0.0) {
                Spacer(Modifier.height(8.dp))
                // payConfig stays null if its first fetch failed, which hides online payment.
                if (payConfig.value?.enabled == true) {
                    // paying is set before launch so the spinner shows and taps are refused at
                    // once. paying is not reset here; it is handed to invoicePaymentFlow. The cast
                    // assumes LocalContext is the hosting activity, as it is under setContent.
                    PaytmPrimaryButton(
                        "Pay online",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        loading = paying.value,
                        onClick = {
                            paying.value = true; payMsg.value = null
                            scope.launch { invoicePaymentFlow(app, context as Activity, payMsg, payMsgKind, invoice, error, payConfig, paying) }
                        },
                    )
                    Spacer(Modifier.height(10.dp))
                }
                // Offered whenever a balance is pending, including when online payment is also
                // shown.
                OutlinedButton(
                    onClick = { offlineOpen.value = true },
                    modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(52.dp),
                ) { Text("I've paid") }
            }
        }
    }

    if (offlineOpen.value) {
        // Back and outside taps are ignored while notifying, so the dialog cannot close under a
        // running request.
        AlertDialog(
            onDismissRequest = { if (!notifying.value) offlineOpen.value = false },
            title = { Text("Tell us about your payment") },
            text = {
                Column {
                    PaytmTextField(mode.value, { mode.value = it }, "Mode (UPI / NEFT / Cheque / Cash)")
                    Spacer(Modifier.height(8.dp))
                    PaytmTextField(reference.value, { reference.value = it }, "Reference")
                    Spacer(Modifier.height(8.dp))
                    // Only trimmed before sending. The date format shown in the label is not
                    // checked here.
                    PaytmTextField(paidOn.value, { paidOn.value = it }, "Paid on (YYYY-MM-DD)")
                }
            },
            confirmButton = {
                TextButton(
                    enabled = mode.value.isNotBlank() && !notifying.value,
                    onClick = {
                        notifying.value = true
                        scope.launch {
                            // Only mode must be non-blank for Notify to enable; reference and date
                            // may be empty. The callback takes an (ok, msg) pair. Success shows a
                            // green message and closes the dialog. Failure shows the message in
                            // red and keeps the dialog open with the fields filled.
                            offlinePaymentNotify(app, mode.value.trim(), reference.value.trim(), paidOn.value.trim(), { (ok, msg) ->
                                payMsg.value = msg; payMsgKind.value = if (ok) "ok" else "error"
                                if (ok) offlineOpen.value = false
                            }, invoice, error, payConfig)
                            // Runs after offlinePaymentNotify returns, unlocking the dialog
                            // whether or not the notify succeeded.
                            notifying.value = false
                        }
                    },
                ) { Text(if (notifying.value) "Sending…" else "Notify") }
            },
            dismissButton = { TextButton(onClick = { offlineOpen.value = false }, enabled = !notifying.value) { Text("Cancel") } },
        )
    }
}

/**
 * Formats with the default locale's separators. For example, 1234.5 gives "₹1,234.50" in an
 * English locale, and null gives "—".
 */
private fun money(v: Double?): String = v?.let { "₹%,.2f".format(it) } ?: "—"

@Composable
private fun KV(k: String, v: String) {
    // weight(1f) gives the label all spare width and pushes the value to the right edge. Top
    // alignment keeps both texts level when one wraps.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Text(k, color = TextSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(v, color = TextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
    }
}
