/*
 * Builds the income screen. It loads an income bundle once, then shows one of three things: a
 * spinner, an error, or a scrolling list of category cards, deductions, tax paid and a submit
 * button. Screen state lives in remembered MutableState holders inside IncomeScreen. Row and card
 * actions only set editor or pendingDelete, and those two states decide which bottom sheet or
 * confirm dialog is drawn after the Scaffold. Saves, deletes and submit run on the composition's
 * coroutine scope and get the state holders themselves rather than their current values.
 * CategoryCard draws one CategorySpec through its labelOf and subtitleOf lambdas; DeductionsCard
 * and TaxPaidCard read fixed keys from a map into KV rows.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.network.dto.IncomeBundleDto
import com.calvelix.android.ui.components.EntryEditorSheet
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.components.PaytmPrimaryButton
import com.calvelix.android.ui.components.SectionTitle
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmBlue
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.SuccessGreen
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * This order is the on-screen order of the category cards. The entryType string is what the
 * repository gets for create, update and delete of that category. The data lambda picks the
 * category's list out of the bundle. Labels fall back to a fixed word when the key is missing or
 * null, and subtitles fall back to "—".
 */
private val CATEGORIES = listOf(
    CategorySpec(
        title = "Salary",
        entryType = "salary",
        fields = IncomeFields.salary,
        labelOf = { it["employerName"]?.toString() ?: "Salary" },
        subtitleOf = { "Gross: ${it["grossSalary"] ?: "—"}" },
        data = { it.salary },
    ),
    CategorySpec(
        title = "House property",
        entryType = "property",
        fields = IncomeFields.property,
        labelOf = { it["propertyAddress"]?.toString() ?: "Property" },
        subtitleOf = { "Net income: ${it["netIncome"] ?: "—"}" },
        data = { it.property },
    ),
    CategorySpec(
        title = "Business / profession",
        entryType = "business",
        fields = IncomeFields.business,
        labelOf = { it["businessName"]?.toString() ?: "Business" },
        subtitleOf = { "Net profit: ${it["netProfit"] ?: "—"}" },
        data = { it.business },
    ),
    CategorySpec(
        title = "Capital gains",
        entryType = "capitalgain",
        fields = IncomeFields.capitalGain,
        labelOf = { it["assetDescription"]?.toString() ?: "Asset" },
        subtitleOf = { "Net gain: ${it["netGain"] ?: "—"}" },
        data = { it.capGain },
    ),
    CategorySpec(
        title = "Other income",
        entryType = "other",
        fields = IncomeFields.other,
        labelOf = { it["sourceDescription"]?.toString() ?: "Other" },
        subtitleOf = { "Amount: ${it["amount"] ?: "—"}" },
        data = { it.other },
    ),
    CategorySpec(
        title = "Exempted income",
        entryType = "exempted",
        fields = IncomeFields.exempted,
        labelOf = { it["exemptionType"]?.toString() ?: "Exemption" },
        subtitleOf = { "Net amount: ${it["netAmount"] ?: "—"}" },
        data = { it.exempted },
    ),
)

/**
 * Lists six income categories (salary, property, business, capital gain,
 * other, exempted) each with a `+` button to add an entry and per-row
 * edit/delete; also shows deductions and tax paid from the bundle, and a
 * "Submit for review" button.
 */
@Composable
fun IncomeScreen(onBack: () -> Unit) {
    // The cast throws ClassCastException if the application object is not an ITRApp. This app
    // instance is what the load, save, delete and submit helpers receive.
    val app = LocalContext.current.applicationContext as ITRApp
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so
    // click handlers start work here instead of blocking the UI thread.
    val scope = rememberCoroutineScope()

    // The states are also handed as they are to the save, remove and submit helpers beside this file.
    val loadingState = remember { mutableStateOf(true) }
    // Starts true, so the first frame shows the spinner rather than the "Could not load income."
    // text before any load has run.
    var loading by loadingState
    val incomeState = remember { mutableStateOf<IncomeBundleDto?>(null) }
    var income by incomeState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val statusMsgState = remember { mutableStateOf<String?>(null) }
    var statusMsg by statusMsgState
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    val savingEditorState = remember { mutableStateOf(false) }
    var savingEditor by savingEditorState
    // Holds at most one open sheet; null means no sheet is drawn (see the when block after the
    // Scaffold).
    val editorState = remember { mutableStateOf<ActiveEditor?>(null) }
    var editor by editorState
    // Pairs the row map with its category, so the confirm dialog can name the entry and the delete
    // knows which category to target. It is the only state here not handed to a helper, so it
    // keeps no separate holder.
    var pendingDelete by remember { mutableStateOf<Pair<CategorySpec, Map<String, Any?>>?>(null) }

    // Local wrapper that binds the loading, income and error holders, so the effect below and any
    // later caller need no arguments.
    suspend fun reload() { reloadIncome(app, loadingState, incomeState, errorState) }

    // Keyed on Unit, so it runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Income") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PaytmNavy,
                    titleContentColor = TextOnPrimary,
                ),
            )
        },
    ) { padding ->
        if (loading) {
            // Fills the padded area and centres the spinner both ways.
            Column(
                modifier = Modifier.padding(padding).fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            // Leaves the Scaffold content lambda early, so nothing below is composed while loading
            // is true.
            return@Scaffold
        }
        // Copied into a local val because a delegated var cannot be smart-cast; after the null
        // check, data is a non-null IncomeBundleDto for the rest of the block.
        val data = income
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp),
        ) {
            // Shows the error text when one is set, otherwise the fixed fallback message.
            if (data == null) {
                Text(
                    error ?: "Could not load income.",
                    modifier = Modifier.padding(16.dp),
                    color = DangerRed,
                )
            } else {
                // One card per CATEGORIES entry, in list order, each followed by a 12 dp gap.
                CATEGORIES.forEach { category ->
                    val entries = category.data(data) ?: emptyList()
                    // onAdd opens the sheet with a null initial entry, which later picks the "Add"
                    // title. onEdit passes the row map itself. onDelete only arms the confirm
                    // dialog and removes nothing yet.
                    CategoryCard(
                        category = category,
                        entries = entries,
                        onAdd = { editor = ActiveEditor.Entry(category, null) },
                        onEdit = { entry -> editor = ActiveEditor.Entry(category, entry) },
                        onDelete = { entry -> pendingDelete = category to entry },
                    )
                    Spacer(Modifier.height(12.dp))
                }

                SectionTitle("Deductions (Chapter VI-A)")
                // These editors take no entry argument; their sheets read initial values from
                // income when drawn.
                DeductionsCard(data.deductions, onEdit = { editor = ActiveEditor.Deductions })
                Spacer(Modifier.height(12.dp))

                SectionTitle("Tax already paid")
                TaxPaidCard(data.taxPaid, onEdit = { editor = ActiveEditor.TaxPaid })
                Spacer(Modifier.height(20.dp))

                // Drawn in green above the button. The submit click and entry saves clear it
                // first, so a message from an earlier action does not stay on screen.
                statusMsg?.let {
                    Text(
                        it,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = SuccessGreen,
                    )
                    Spacer(Modifier.height(8.dp))
                }
                // submitting is set and both messages are cleared synchronously, before the
                // coroutine starts, so the button shows its loading state and old messages
                // disappear on the next frame.
                PaytmPrimaryButton(
                    text = "Submit for review",
                    loading = submitting,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    onClick = {
                        submitting = true
                        statusMsg = null
                        error = null
                        scope.launch { submitForReview(app, statusMsgState, errorState, submittingState) }
                    },
                )
                // Only reached when the bundle loaded; with a null bundle the same error appears
                // at the top instead.
                error?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = DangerRed)
                }
            }
        }
    }

    // Binding editor to e gives a stable value to smart-cast in each branch. Because editor holds
    // one value, at most one sheet is shown at a time, and it is drawn outside the Scaffold.
    when (val e = editor) {
        is ActiveEditor.Entry -> EntryEditorSheet(
            title = if (e.initial == null) "Add ${e.category.title.lowercase()}" else "Edit ${e.category.title.lowercase()}",
            fields = e.category.fields,
            initial = e.initial,
            onDismiss = { if (!savingEditor) editor = null },
            onSave = { payload ->
                savingEditor = true
                statusMsg = null
                error = null
                // The payload carries the entry's "Id" when it edits one, so the server updates that
                // row; without it a new row is created. After a save, lists are refetched from the
                // server rather than patched locally, so the screen shows whatever the server stored.
                scope.launch {
                    // e is passed whole, so the helper sees both the category and the original
                    // entry, which is null when adding.
                    saveIncomeEntry(app, e, payload, statusMsgState, editorState, loadingState, incomeState, errorState, savingEditorState)
                }
            },
            saving = savingEditor,
        )
        // Deductions and TaxPaid are matched by equality, not with is. Unlike the entry branch,
        // this onSave leaves statusMsg and error as they are before launching.
        ActiveEditor.Deductions -> EntryEditorSheet(
            title = "Edit deductions",
            fields = IncomeFields.deductions,
            initial = income?.deductions,
            onDismiss = { if (!savingEditor) editor = null },
            onSave = { payload ->
                savingEditor = true
                scope.launch {
                    saveDeductions(app, payload, statusMsgState, editorState, loadingState, incomeState, errorState, savingEditorState)
                }
            },
            saving = savingEditor,
        )
        // Same flow as deductions, using the tax-paid field set and the bundle's taxPaid map.
        ActiveEditor.TaxPaid -> EntryEditorSheet(
            title = "Edit tax paid",
            fields = IncomeFields.taxPaid,
            initial = income?.taxPaid,
            onDismiss = { if (!savingEditor) editor = null },
            onSave = { payload ->
                savingEditor = true
                scope.launch {
                    saveTaxPaid(app, payload, statusMsgState, editorState, loadingState, incomeState, errorState, savingEditorState)
                }
            },
            saving = savingEditor,
        )
        // No editor is open, so nothing is drawn.
        null -> Unit
    }

    // Confirm reads the row's "id" as any Number and truncates it with toInt, so 12, 12L and 12.0
    // all give 12. If the id is missing or not a number, the click returns early, nothing is
    // deleted, and the dialog stays open. Otherwise the dialog closes before the removal is
    // launched, so a second tap cannot start a second delete.
    pendingDelete?.let { (category, entry) ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("Remove ${category.title.lowercase()} entry?") },
            text = { Text("\"${category.labelOf(entry)}\" will be permanently removed.") },
            confirmButton = {
                TextButton(onClick = {
                    val id = (entry["id"] as? Number)?.toInt() ?: return@TextButton
                    pendingDelete = null
                    scope.launch { removeIncomeEntry(app, category, id, statusMsgState, loadingState, incomeState, errorState) }
                }) { Text("Delete", color = DangerRed) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("Cancel") } },
        )
    }
}

/**
 * Draws one category: a title, then a card listing each entry with edit and delete icons, and an
 * add button below. All row text comes from the category's labelOf and subtitleOf lambdas, so it
 * works the same for every category.
 */
@Composable
private fun CategoryCard(
    category: CategorySpec,
    entries: List<Map<String, Any?>>,
    onAdd: () -> Unit,
    onEdit: (Map<String, Any?>) -> Unit,
    onDelete: (Map<String, Any?>) -> Unit,
) {
    SectionTitle(category.title)
    PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            // An empty list still shows the add button below, so the first entry can be created
            // from here.
            if (entries.isEmpty()) {
                Text("No entries yet.", color = TextSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(8.dp))
            } else {
                entries.forEach { entry ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the text column take the leftover width, which pushes
                        // the two icons to the row's right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(category.labelOf(entry), color = TextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                            category.subtitleOf(entry).let { sub ->
                                Text(sub, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        IconButton(onClick = { onEdit(entry) }) { Icon(Icons.Default.Edit, contentDescription = "Edit", tint = TextSecondary) }
                        IconButton(onClick = { onDelete(entry) }) { Icon(Icons.Default.Delete, contentDescription = "Delete", tint = DangerRed) }
                    }
                }
            }
            // Always drawn, whether or not the list is empty, with the label built as, for
            // example, "Add capital gains entry".
            TextButton(onClick = onAdd) {
                Icon(Icons.Default.Add, contentDescription = null, tint = PaytmBlue)
                // Horizontal padding of 4 dp on each side of an empty Spacer gives an 8 dp gap
                // between icon and text.
                Spacer(Modifier.padding(horizontal = 4.dp))
                Text("Add ${category.title.lowercase()} entry", color = PaytmBlue)
            }
        }
    }
}

/**
 * Shows fixed deduction rows read from a loosely keyed map. A null map or a missing key shows "—"
 * for that row; the Edit button only calls onEdit.
 */
@Composable
private fun DeductionsCard(values: Map<String, Any?>?, onEdit: () -> Unit) {
    PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            val rows = listOf(
                "80C" to "Ded80C",
                "80D self" to "Ded80D_Self",
                "80D parents" to "Ded80D_Parents",
                "80E" to "Ded80E",
                "80G" to "Ded80G",
                "80TTA" to "Ded80TTA",
                "80CCD(1B) NPS" to "Ded80NPS",
                "Other" to "OtherDeductions",
            )
            // Lookup example: label "80C" tries "Ded80C", then "ded80C". Because the fallback uses
            // ?:, a key that is present but holds null also falls through to the camelCase key.
            rows.forEach { (label, key) ->
                // Keys may arrive either PascalCase or camelCase.
                KV(label, values?.let { it[key] ?: it[key.replaceFirstChar { c -> c.lowercaseChar() }] }?.toString() ?: "—")
            }
            // Right-aligns the Edit button under the rows.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                TextButton(onClick = onEdit) { Text("Edit", color = PaytmBlue) }
            }
        }
    }
}

/**
 * Same layout and lookup as DeductionsCard, over the tax-paid keys. For example, "TCS" tries
 * "TcsAmount", then "tcsAmount", and shows "—" if both are absent or null.
 */
@Composable
private fun TaxPaidCard(values: Map<String, Any?>?, onEdit: () -> Unit) {
    PaytmCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            val rows = listOf(
                "TDS — salary" to "TdsSalary",
                "TDS — bank" to "TdsBank",
                "TDS — other" to "TdsOther",
                "TCS" to "TcsAmount",
                "Advance tax" to "AdvanceTax",
                "Self-assessment tax" to "SelfAssessmentTax",
            )
            // Each pair is label to PascalCase key; the value is converted with toString, so a
            // number shows as the map holds it, for example 1500.0 rather than 1500.
            rows.forEach { (label, key) ->
                // Keys may arrive either PascalCase or camelCase.
                KV(label, values?.let { it[key] ?: it[key.replaceFirstChar { c -> c.lowercaseChar() }] }?.toString() ?: "—")
            }
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                TextButton(onClick = onEdit) { Text("Edit", color = PaytmBlue) }
            }
        }
    }
}

/**
 * One label and value row. The label takes the remaining width and the value sits at the right
 * end; Top alignment keeps both on the first line when the label wraps.
 */
@Composable
private fun KV(k: String, v: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Text(k, color = TextSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(v, color = TextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
    }
}
