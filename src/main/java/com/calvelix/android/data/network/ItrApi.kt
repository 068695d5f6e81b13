/*
 * Declares the HTTP endpoints the app calls for authentication and for the customer's profile,
 * filing status, income, invoice, payment, submission and notifications. Retrofit builds the
 * implementation at runtime, and each suspend method makes one request to its path relative to the
 * client's base URL. Calls with a body mostly send a typed request DTO as JSON. The income-save,
 * payment-order, clear-action and notification-read calls instead take free-form maps whose keys
 * the caller chooses, and @Path parameters fill the placeholders in the path.
 */
package com.calvelix.android.data.network

import com.calvelix.android.data.network.dto.AuthMeDto
import com.calvelix.android.data.network.dto.ChangePasswordRequest
import com.calvelix.android.data.network.dto.ContactInfoDto
import com.calvelix.android.data.network.dto.CustomerProfileDto
import com.calvelix.android.data.network.dto.FilingStatusDto
import com.calvelix.android.data.network.dto.GenericMessageDto
import com.calvelix.android.data.network.dto.IncomeBundleDto
import com.calvelix.android.data.network.dto.InvoiceDto
import com.calvelix.android.data.network.dto.LoginRequest
import com.calvelix.android.data.network.dto.LoginResponse
import com.calvelix.android.data.network.dto.NotificationListDto
import com.calvelix.android.data.network.dto.NotifyPaymentRequest
import com.calvelix.android.data.network.dto.PaymentConfigDto
import com.calvelix.android.data.network.dto.PaymentOrderDto
import com.calvelix.android.data.network.dto.RegisterRequest
import com.calvelix.android.data.network.dto.RespondClarificationRequest
import com.calvelix.android.data.network.dto.SimpleIdentifierRequest
import com.calvelix.android.data.network.dto.SubmitRequest
import com.calvelix.android.data.network.dto.UpdateProfileRequest
import com.calvelix.android.data.network.dto.VerifyPaymentRequest

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit service — one method per backend endpoint used by the app (auth + customer).
 *
 * Responses are wrapped in [Response] rather than returned directly so the call site can
 * tell apart HTTP 4xx/5xx (via isSuccessful checks) from network-level failures
 * (DNS, connection, timeout — thrown as IOException by OkHttp and handled by the caller's
 * try/catch).
 */
interface ItrApi {

    // -- Auth ----------------------------------------------------------------

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    /**
     * Replies with only a GenericMessageDto, unlike login, so registering gives the caller no
     * LoginResponse.
     */
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<GenericMessageDto>

    @POST("auth/logout")
    suspend fun logout(): Response<GenericMessageDto>

    @GET("auth/me")
    suspend fun me(): Response<AuthMeDto>

    @POST("auth/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<GenericMessageDto>

    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body body: SimpleIdentifierRequest): Response<GenericMessageDto>

    @GET("auth/contact-info")
    suspend fun contactInfo(): Response<ContactInfoDto>

    // -- Customer: profile ----------------------------------------------------

    @GET("customer/profile")
    suspend fun getProfile(): Response<CustomerProfileDto>

    @PUT("customer/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<GenericMessageDto>

    // -- Customer: filing status / clarification -------------------------------

    @GET("customer/filing-status")
    suspend fun getFilingStatus(): Response<FilingStatusDto>

    @GET("customer/itr-pdf")
    suspend fun downloadItrPdf(): Response<ResponseBody>

    @POST("customer/respond-clarification")
    suspend fun respondClarification(@Body body: RespondClarificationRequest): Response<GenericMessageDto>

    // -- Customer: income & deductions -------------------------------------------

    @GET("customer/income")
    suspend fun getIncome(): Response<IncomeBundleDto>

    @PUT("customer/income/taxpaid")
    suspend fun saveTaxPaid(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<GenericMessageDto>

    @PUT("customer/income/deductions")
    suspend fun saveDeductions(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<GenericMessageDto>

    /**
     * Posts to a path chosen at run time: entryType "salary" targets customer/income/salary, with
     * the value URL-encoded by Retrofit. The reply stays an untyped map, and Moshi's standard
     * adapter reads JSON numbers in it as Double, so an id of 5 comes back as 5.0.
     */
    @POST("customer/income/{entryType}")
    suspend fun saveIncomeEntry(
        @Path("entryType") entryType: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Both placeholders come from parameters: entryType "salary" with id 7 sends DELETE
     * customer/income/salary/7.
     */
    @DELETE("customer/income/{entryType}/{id}")
    suspend fun deleteIncomeEntry(
        @Path("entryType") entryType: String,
        @Path("id") id: Int,
    ): Response<GenericMessageDto>

    // -- Customer: invoice & payment ------------------------------------------------

    @GET("customer/invoice")
    suspend fun getInvoice(): Response<InvoiceDto>

    @GET("customer/payment/config")
    suspend fun getPaymentConfig(): Response<PaymentConfigDto>

    /**
     * The default emptyMap() applies when the caller passes no argument, so a body is still sent,
     * serialized as an empty JSON object {}.
     */
    @POST("customer/payment/create-order")
    suspend fun createPaymentOrder(@Body body: Map<String, @JvmSuppressWildcards Any?> = emptyMap()): Response<PaymentOrderDto>

    @POST("customer/payment/verify")
    suspend fun verifyPayment(@Body body: VerifyPaymentRequest): Response<GenericMessageDto>

    /**
     * Lives at customer/notify-payment, outside the customer/payment/ prefix used by the order and
     * verify calls.
     */
    @POST("customer/notify-payment")
    suspend fun notifyOfflinePayment(@Body body: NotifyPaymentRequest): Response<GenericMessageDto>

    // -- Customer: submit / lifecycle ------------------------------------------------

    @POST("customer/submit")
    suspend fun submitForReview(@Body body: SubmitRequest): Response<GenericMessageDto>

    /**
     * Sends the same SubmitRequest type as submitForReview; only the endpoint differs.
     */
    @POST("customer/submit-for-filing")
    suspend fun submitForFiling(@Body body: SubmitRequest): Response<GenericMessageDto>

    /**
     * As with createPaymentOrder, a call with no argument posts {} as the body.
     */
    @POST("customer/clear-action")
    suspend fun clearAction(@Body body: Map<String, @JvmSuppressWildcards Any?> = emptyMap()): Response<GenericMessageDto>

    // -- Customer: notifications ----------------------------------------------------

    @GET("customer/notifications")
    suspend fun getNotifications(): Response<NotificationListDto>

    @POST("customer/notifications/read")
    suspend fun markNotificationsRead(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<GenericMessageDto>
}
