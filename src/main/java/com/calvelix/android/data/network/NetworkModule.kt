package com.calvelix.android.data.network

import android.content.Context
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the [ItrApi] for a base URL. One OkHttp client with the [PersistentCookieJar] serves every
 * call, so the session cookie travels with each request; the DTOs' own JSON adapters are found by
 * Moshi through their @JsonClass annotation.
 */
object NetworkModule {
    private lateinit var cookieJar: PersistentCookieJar
    private lateinit var client: OkHttpClient
    private val moshi = Moshi.Builder().build()

    /** Called by the Application at start; the cookie jar needs a Context. */
    fun init(context: Context) {
        cookieJar = PersistentCookieJar(context)
        client = OkHttpClient.Builder().cookieJar(cookieJar).build()
    }

    fun api(baseUrl: String): ItrApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(ItrApi::class.java)

    fun clearCookies() = cookieJar.clear()
}
