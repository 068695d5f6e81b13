/*
 * Shows the user's tax-filing progress: the current stage, any pending action, an eight-step
 * workflow timeline and the submission fields, with buttons that depend on the stage. Every piece
 * of screen state lives in a remembered MutableState. The screen reads each one through a
 * delegated var and passes the holder itself to suspend helpers that run in the screen's coroutine
 * scope. The first composition starts a reload. Each action button or dialog sets its own busy
 * flag first and then launches a helper that is given that flag's holder along with the loading,
 * status and error holders. The two confirmation dialogs sit outside the Scaffold and draw over
 * it.
 */
package com.calvelix.android.ui.screens.filing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.network.dto.FilingStatusDto
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.PaytmTextField
import com.calvelix.android.ui.components.SectionTitle
import com.calvelix.android.ui.theme.CardStroke
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmBlue
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextSecondary
import com.calvelix.android.ui.theme.WarningAmber
import kotlinx.coroutines.launch

/** Workflow stages in order, paired with their display labels. */
private val WORKFLOW = listOf(
    "DataEntry" to "Data entry",
    "AwaitingEmployeeReview" to "Under employee review",
    "ClarificationFromCustomer" to "Clarification needed",
    "AwaitingCASignoff" to "Awaiting CA signoff",
    "AwaitingCustomerSignoff" to "Awaiting your approval",
    "AwaitingPayment" to "Awaiting payment",
    "ReadyToFile" to "Ready to file",
    "Filed" to "Filed",
)

/**
 * Takes only a back callback; everything else comes from the application object and the remembered
 * state below, so the screen fetches its own data rather than receiving it from the caller.
 */
@Composable
fun FilingStatusScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast assumes the running Application is ITRApp; any other application class makes it
    // throw ClassCastException on first composition.
    val app = context.applicationContext as ITRApp
    val scope = rememberCoroutineScope()

    // Starts true so the first frame shows the spinner instead of the "Could not load status"
    // text.
    // The states are also handed as they are to the action helpers beside this file.
    val loadingState = remember { mutableStateOf(true) }
    // Each state is kept twice: the holder is passed to helpers, which can change it from a
    // coroutine, and the delegated var is used for reads and writes in this composable.
    var loading by loadingState
    val statusState = remember { mutableStateOf<FilingStatusDto?>(null) }
    var status by statusState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val statusMsgState = remember { mutableStateOf<String?>(null) }
    var statusMsg by statusMsgState

    // Dialog visibility, the clarification text and the four busy flags are remembered, so they
    // survive recomposition but are lost when the screen leaves composition.
    val clarificationOpenState = remember { mutableStateOf(false) }
    var clarificationOpen by clarificationOpenState
    val clarificationNoteState = remember { mutableStateOf("") }
    var clarificationNote by clarificationNoteState
    val sendingClarificationState = remember { mutableStateOf(false) }
    var sendingClarification by sendingClarificationState
    val approveOpenState = remember { mutableStateOf(false) }
    var approveOpen by approveOpenState
    val approvingState = remember { mutableStateOf(false) }
    var approving by approvingState
    val clearingState = remember { mutableStateOf(false) }
    var clearing by clearingState
    val downloadingPdfState = remember { mutableStateOf(false) }
    var downloadingPdf by downloadingPdfState

    // A local wrapper that binds app and the three load-related holders to the top-level reload
    // overload, so the effect below can call it with no arguments.
    suspend fun reload() { reload(app, loadingState, statusState, errorState) }
    // With the Unit key the effect runs once when the screen enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Filing status", color = TextOnPrimary) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = TextOnPrimary) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PaytmNavy, titleContentColor = TextOnPrimary),
            )
        },
    ) { pad ->
        if (loading) {
            // While loading is true the whole body is replaced by the spinner, so the cards are
            // hidden for as long as that flag stays set.
            Column(Modifier.padding(pad).fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
            }
        } else {
            // The status is copied into a local val because a delegated var cannot be smart-cast;
            // s is then treated as non-null inside the else branch.
            val s = status
            Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
                if (s == null) {
                    // With no status, the stored error is shown if there is one; otherwise the
                    // generic message is shown.
                    Text(error ?: "Could not load status.", color = DangerRed, modifier = Modifier.padding(16.dp))
                } else {
                    // Current stage hero
                    SectionTitle("Current stage")
                    PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
                            // The stage code is looked up in WORKFLOW to get its label. An unknown
                            // code is shown raw, and a null code falls back to filingStatus, then
                            // to a dash. For example, "AwaitingPayment" shows "Awaiting payment",
                            // while a null stage with filingStatus "Pending" shows "Pending".
                            val current = WORKFLOW.firstOrNull { it.first == s.workflowStage }?.second
                                ?: (s.workflowStage ?: s.filingStatus ?: "—")
                            Text(current, fontWeight = FontWeight.SemiBold, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                            if (!s.pendingActionFrom.isNullOrBlank()) {
                                Text("Action with: ${s.pendingActionFrom}", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                            }
                            // actionRequired is a nullable Boolean, so comparing it with true
                            // treats null as false. The message is shown only when it is also
                            // non-blank, which is what the !! on the next line relies on.
                            if (s.actionRequired == true && !s.actionMessage.isNullOrBlank()) {
                                Spacer(Modifier.height(8.dp))
                                Text(s.actionMessage!!, color = WarningAmber, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                    // Success and error messages appear together below the stage card, so a
                    // leftover error can show beside a newer success message.
                    statusMsg?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = SuccessGreen, modifier = Modifier.padding(horizontal = 16.dp))
                    }
                    error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = DangerRed, modifier = Modifier.padding(horizontal = 16.dp))
                    }

                    // Action panel
                    val actions = mutableListOf<@Composable () -> Unit>()
                    // Actions are collected as lambdas first so the panel can add its title and
                    // put spacing only between buttons. These two stage buttons exclude each
                    // other, but either can appear together with the dismiss button.
                    if (s.workflowStage == "ClarificationFromCustomer") actions += { PaytmPrimaryButton(text = "Respond to clarification", onClick = { clarificationOpen = true }, modifier = Modifier.padding(horizontal = 16.dp)) }
                    if (s.workflowStage == "AwaitingCustomerSignoff") actions += { PaytmPrimaryButton(text = "Approve & submit for filing", loading = approving, onClick = { approveOpen = true }, modifier = Modifier.padding(horizontal = 16.dp)) }
                    // The dismiss button depends only on actionRequired, not on the stage, so it
                    // can appear at any stage that has a flagged action.
                    if (s.actionRequired == true) actions += {
                        OutlinedButton(
                            onClick = {
                                clearing = true
                                // The button stays disabled until the fresh status has loaded, or
                                // until the call fails.
                                scope.launch { dismissAction(app, statusMsgState, loadingState, statusState, errorState, clearingState) }
                            },
                            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(52.dp),
                            enabled = !clearing,
                        ) { Text(if (clearing) "Dismissing…" else "Dismiss alert") }
                    }
                    // The PDF download is offered only when the stage code is exactly "Filed".
                    if (s.workflowStage == "Filed") actions += {
                        OutlinedButton(
                            onClick = {
                                downloadingPdf = true
                                scope.launch { downloadPdf(app, context, statusMsgState, errorState, downloadingPdfState) }
                            },
                            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(52.dp),
                            enabled = !downloadingPdf,
                        ) {
                            Icon(Icons.Default.Download, null, tint = PaytmBlue)
                            Spacer(Modifier.width(8.dp))
                            Text(if (downloadingPdf) "Downloading…" else "Download filed ITR (PDF)")
                        }
                    }
                    // The "Action needed" section is skipped entirely when no condition added a
                    // button.
                    if (actions.isNotEmpty()) {
                        Spacer(Modifier.height(16.dp))
                        SectionTitle("Action needed")
                        actions.forEachIndexed { i, content ->
                            content()
                            // The spacer is placed after every button except the last, so no gap
                            // trails the final action.
                            if (i != actions.lastIndex) Spacer(Modifier.height(10.dp))
                        }
                    }

                    // Timeline
                    Spacer(Modifier.height(16.dp))
                    SectionTitle("Workflow timeline")
                    PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            // The index is -1 when the stage is null or not in WORKFLOW, and then
                            // no step is marked as reached.
                            val currentIndex = WORKFLOW.indexOfFirst { it.first == s.workflowStage }
                            WORKFLOW.forEachIndexed { i, (_, label) ->
                                val reached = currentIndex >= i
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(
                                        modifier = Modifier.size(14.dp).clip(CircleShape).background(if (reached) PaytmBlue else Color(0xFFD8DEE8))
                                    )
                                    Spacer(Modifier.width(12.dp))
                                    // Only the current step is set in SemiBold, which tells it
                                    // apart from the earlier filled steps.
                                    Text(label, color = if (reached) TextPrimary else TextSecondary, fontWeight = if (i == currentIndex) FontWeight.SemiBold else FontWeight.Normal, style = MaterialTheme.typography.bodyMedium)
                                }
                                // Connector to the next stage, filled once this stage has been passed
                                if (i != WORKFLOW.lastIndex) {
                                    // A connector turns blue only when the next step has also been
                                    // reached, that is, when currentIndex > i. In the index-5
                                    // example, connectors 0 to 4 are blue, and the one below step
                                    // 5 stays grey.
                                    Box(
                                        modifier = Modifier
                                            .padding(start = 6.dp)
                                            .height(18.dp)
                                            .width(2.dp)
                                            .background(if (reached && currentIndex > i) PaytmBlue else CardStroke)
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    SectionTitle("Submission")
                    PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            // Each field falls back to a dash when null. Timestamps are shown as
                            // the raw strings held in the DTO.
                            KV("Submission status", s.submissionStatus ?: "—")
                            KV("Filing status", s.filingStatus ?: "—")
                            KV("First submitted at", s.submittedAt ?: "—")
                            KV("Last update", s.workflowStageUpdatedAt ?: "—")
                        }
                    }
                }
            }
        }
    }

    // The dialog reads the live status; it is not a snapshot taken when the dialog opened.
    if (clarificationOpen) {
        AlertDialog(
            onDismissRequest = { if (!sendingClarification) clarificationOpen = false },
            title = { Text("Clarification response") },
            text = {
                Column {
                    // isNullOrBlank is true when status itself is null, so the !! on the next line
                    // runs only when both status and its message are present.
                    if (!status?.actionMessage.isNullOrBlank()) {
                        Text(status!!.actionMessage!!, color = WarningAmber, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(12.dp))
                    }
                    // The note is kept in screen-level state, so text typed before Cancel is still
                    // there the next time the dialog opens.
                    PaytmTextField(value = clarificationNote, onValueChange = { clarificationNote = it }, label = "Your note")
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        sendingClarification = true
                        scope.launch {
                            // The helper is given the note, the message, the dialog flag, the load
                            // holders and the sending flag. Whatever it changes in those holders
                            // drives the dialog and the screen.
                            respondClarification(app, clarificationNoteState, statusMsgState, clarificationOpenState,
                                loadingState, statusState, errorState, sendingClarificationState)
                        }
                    },
                    enabled = !sendingClarification,
                ) { Text(if (sendingClarification) "Sending…" else "Send response") }
            },
            dismissButton = { TextButton(onClick = { clarificationOpen = false }, enabled = !sendingClarification) { Text("Cancel") } },
        )
    }

    // Opened only from the primary button at the "AwaitingCustomerSignoff" stage. Like the
    // clarification dialog, it cannot be dismissed while the request is in flight.
    if (approveOpen) {
        AlertDialog(
            onDismissRequest = { if (!approving) approveOpen = false },
            title = { Text("Approve & submit for filing?") },
            text = { Text("By approving, you confirm every detail in the filed Shadow ITR PDF is accurate and complete. Your CA will then e-file this ITR on the Income Tax portal.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        approving = true
                        // As with the clarification send, approving resets only after the reload, and
                        // that also clears the primary button's loading state.
                        scope.launch { submitFiling(app, approvingState, errorState, statusMsgState, approveOpenState, loadingState, statusState) }
                    },
                    enabled = !approving,
                ) { Text(if (approving) "Submitting…" else "Approve") }
            },
            dismissButton = { TextButton(onClick = { approveOpen = false }, enabled = !approving) { Text("Cancel") } },
        )
    }
}

/**
 * Draws one label-and-value row of the submission card.
 */
@Composable
private fun KV(k: String, v: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The label takes all the width the value leaves over, which pushes the value to the right
        // edge. A long value shrinks the label's space rather than being cut short.
        Text(k, color = TextSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(v, color = TextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
    }
}
