package com.calvelix.android.ui.screens.income

/** The income editor that is currently open. */
sealed interface ActiveEditor {
    /**
     * Entry carries its category; initial is nullable, so editors must handle null.
     */
    data class Entry(
        val category: CategorySpec,
        val initial: Map<String, Any?>?,
    ) : ActiveEditor

    data object TaxPaid : ActiveEditor

    data object Deductions : ActiveEditor
}
