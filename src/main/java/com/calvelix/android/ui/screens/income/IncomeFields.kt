/*
 * Defines the fixed field lists for the income editors, built once as read-only lists when the
 * object is first used. Each FieldSpec pairs an identifier string with the label shown to the
 * user, and some add a keyboard type and a required flag. The deductions and taxPaid lists line up
 * by name with the Deductions and TaxPaid editors in ActiveEditor. The other six match kinds of
 * income entry.
 */
package com.calvelix.android.ui.screens.income

import androidx.compose.ui.text.input.KeyboardType
import com.calvelix.android.ui.components.FieldSpec

/** Static field lists for the income editors. */
internal object IncomeFields {
    /**
     * Employer name and gross salary are required. The identifier TdsDeducted also appears in the
     * other list, so a rename here should be checked against that list too.
     */
    val salary = listOf(
        FieldSpec("EmployerName", "Employer name", required = true),
        FieldSpec("EmployerTan", "Employer TAN"),
        FieldSpec("EmploymentPeriod", "Employment period (e.g. Apr-Mar)"),
        FieldSpec("GrossSalary", "Gross salary", KeyboardType.Decimal, required = true),
        FieldSpec("ExemptAllowances", "Exempt allowances", KeyboardType.Decimal),
        FieldSpec("TdsDeducted", "TDS deducted", KeyboardType.Decimal),
        FieldSpec("NetSalary", "Net salary", KeyboardType.Decimal),
    )

    /**
     * Only the address is required. No choice list is passed for the type, so it is free text and
     * the label names the expected values.
     */
    val property = listOf(
        FieldSpec("PropertyAddress", "Property address", required = true),
        FieldSpec("PropertyType", "Type (Self / Let-out)"),
        FieldSpec("AnnualRent", "Annual rent", KeyboardType.Decimal),
        FieldSpec("MunicipalTax", "Municipal tax", KeyboardType.Decimal),
        FieldSpec("HomeLoanInterest", "Home loan interest", KeyboardType.Decimal),
        FieldSpec("NetIncome", "Net income", KeyboardType.Decimal),
    )

    /**
     * Scheme is free text whose label lists the accepted values. The Expenses identifier is shared
     * with the exempted list.
     */
    val business = listOf(
        FieldSpec("BusinessName", "Business name", required = true),
        FieldSpec("NatureOfBusiness", "Nature of business"),
        FieldSpec("Turnover", "Turnover", KeyboardType.Decimal),
        FieldSpec("Expenses", "Expenses", KeyboardType.Decimal),
        FieldSpec("NetProfit", "Net profit", KeyboardType.Decimal),
        FieldSpec("Scheme", "Scheme (44AD / 44ADA / Regular)"),
    )

    /**
     * Both dates are plain text that depend on the label for their format. IsGrandfathered uses a
     * Number keyboard and expects 1 or 0 rather than a yes/no field.
     */
    val capitalGain = listOf(
        FieldSpec("AssetDescription", "Asset description", required = true),
        FieldSpec("GainType", "Gain type (Short / Long term)"),
        FieldSpec("DateOfPurchase", "Date of purchase (YYYY-MM-DD)"),
        FieldSpec("DateOfSale", "Date of sale (YYYY-MM-DD)"),
        FieldSpec("CostOfAcquisition", "Cost of acquisition", KeyboardType.Decimal),
        FieldSpec("FmvAsOn31Jan2018", "FMV as on 31-Jan-2018", KeyboardType.Decimal),
        FieldSpec("SaleConsideration", "Sale consideration", KeyboardType.Decimal),
        FieldSpec("NetGain", "Net gain", KeyboardType.Decimal),
        FieldSpec("IsGrandfathered", "Grandfathered? (1 = yes, 0 = no)", KeyboardType.Number),
    )

    /**
     * Source and amount are both required, so salary and other are the only lists with two
     * required fields.
     */
    val other = listOf(
        FieldSpec("SourceDescription", "Source", required = true),
        FieldSpec("PayerName", "Payer name"),
        FieldSpec("Amount", "Amount", KeyboardType.Decimal, required = true),
        FieldSpec("TdsDeducted", "TDS deducted", KeyboardType.Decimal),
        FieldSpec("Remarks", "Remarks"),
    )

    /**
     * Only the exemption type is required. The two agricultural land fields have no keyboard type,
     * so they take text.
     */
    val exempted = listOf(
        FieldSpec("ExemptionType", "Exemption type", required = true),
        FieldSpec("GrossReceipts", "Gross receipts", KeyboardType.Decimal),
        FieldSpec("Expenses", "Expenses", KeyboardType.Decimal),
        FieldSpec("NetAmount", "Net amount", KeyboardType.Decimal),
        FieldSpec("Description", "Description"),
        FieldSpec("AgriLandAddress", "Agri land address"),
        FieldSpec("AgriLandArea", "Agri land area"),
    )

    /**
     * No field in this list is marked required, and every field uses a Decimal keyboard.
     */
    val deductions = listOf(
        FieldSpec("Ded80C", "80C — investments / LIC / PF", KeyboardType.Decimal),
        FieldSpec("Ded80D_Self", "80D — health insurance (self)", KeyboardType.Decimal),
        FieldSpec("Ded80D_Parents", "80D — health insurance (parents)", KeyboardType.Decimal),
        FieldSpec("Ded80E", "80E — education loan interest", KeyboardType.Decimal),
        FieldSpec("Ded80G", "80G — donations", KeyboardType.Decimal),
        FieldSpec("Ded80TTA", "80TTA — savings interest", KeyboardType.Decimal),
        FieldSpec("Ded80NPS", "80CCD(1B) — NPS contribution", KeyboardType.Decimal),
        FieldSpec("OtherDeductions", "Other deductions", KeyboardType.Decimal),
    )

    /**
     * Like deductions, this list has no required field, and each of its six amounts uses a Decimal
     * keyboard.
     */
    val taxPaid = listOf(
        FieldSpec("TdsSalary", "TDS on salary", KeyboardType.Decimal),
        FieldSpec("TdsBank", "TDS on bank interest", KeyboardType.Decimal),
        FieldSpec("TdsOther", "TDS — other sources", KeyboardType.Decimal),
        FieldSpec("TcsAmount", "TCS amount", KeyboardType.Decimal),
        FieldSpec("AdvanceTax", "Advance tax paid", KeyboardType.Decimal),
        FieldSpec("SelfAssessmentTax", "Self-assessment tax", KeyboardType.Decimal),
    )
}
