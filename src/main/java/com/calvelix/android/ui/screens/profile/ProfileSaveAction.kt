/*
 * Builds a profile update request from the edited form fields plus the loaded profile's values for
 * everything else, sends it through the customer repository, and reports the result through the
 * caller's Compose state holders. On success the returned text goes to successMsg, and on failure
 * the message goes to errorMsg. Neither message is cleared here. The saving flag is only ever set
 * back to false, so turning it on is left to the caller.
 */
package com.calvelix.android.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.CustomerProfileDto
import com.calvelix.android.data.network.dto.UpdateProfileRequest

internal suspend fun saveProfile(
    p: CustomerProfileDto,
    app: ITRApp,
    fullName: MutableState<String>,
    mobile: MutableState<String>,
    aadhaar: MutableState<String>,
    address: MutableState<String>,
    city: MutableState<String>,
    stateStr: MutableState<String>,
    pin: MutableState<String>,
    bankName: MutableState<String>,
    accNo: MutableState<String>,
    ifsc: MutableState<String>,
    successMsg: MutableState<String?>,
    errorMsg: MutableState<String?>,
    saving: MutableState<Boolean>
) {
    // Blank optional fields are sent as null; fields not editable here are taken from the loaded profile.
    val req = UpdateProfileRequest(
        fullName = fullName.value,
        aadhaarNumber = aadhaar.value.takeIf { it.isNotBlank() },
        dateOfBirth = p.dateOfBirth,
        gender = p.gender,
        mobile = mobile.value,
        alternateMobile = p.alternateMobile,
        residentialAddress = address.value.takeIf { it.isNotBlank() },
        city = city.value.takeIf { it.isNotBlank() },
        state = stateStr.value.takeIf { it.isNotBlank() },
        pinCode = pin.value.takeIf { it.isNotBlank() },
        residentialStatus = p.residentialStatus,
        itrFormType = p.itrFormType,
        bankName = bankName.value.takeIf { it.isNotBlank() },
        accountNumber = accNo.value.takeIf { it.isNotBlank() },
        ifscCode = ifsc.value.takeIf { it.isNotBlank() },
        accountType = p.accountType,
        itPortalUserId = p.itPortalUserId,
        itPortalPassword = p.itPortalPassword,
        itPortalOtpMobile = p.itPortalOtpMobile,
        eFilingPin = p.eFilingPin
    )
    // Both ApiResult cases are handled, and each sets exactly one message. Full name and mobile
    // are sent as typed even when blank, unlike the optional fields.
    when (val r = app.customerRepo.updateProfile(req)) {
        is ApiResult.Success -> successMsg.value = r.value
        is ApiResult.Failure -> errorMsg.value = r.message
    }
    // This runs after either branch, but it is skipped if updateProfile throws.
    saving.value = false
}
