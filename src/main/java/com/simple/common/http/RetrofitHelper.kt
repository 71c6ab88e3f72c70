/*
 * Builds one shared Retrofit client for the server API and hands out IApi implementations from it.
 * createRequest lazily creates a single RetrofitHelper under a class lock, then reads its retrofit
 * property, which builds the Retrofit on first access and keeps it in mRetrofit. Every call made
 * through the returned IApi goes through mClient, whose interceptor adds app, device, locale and
 * usage headers before the request is sent.
 */
package com.simple.common.http

import app.constants.StringConstants

import com.simple.App
import com.simple.common.AppSetting

import app.json.AppVersion
import app.json.DeviceInfo

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit request helper
 */
class RetrofitHelper private constructor() {
    /**
     * The interceptor reads its header values when each request is sent, not when the client is
     * built, so a change to AppSetting.useDay or the default time zone shows up on the next call.
     */
    private val mClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // App.getInstance() must already be set when a request runs; otherwise the !!
                // throws on the thread executing that request.
                val context = App.getInstance()!!
                // newBuilder copies the original request, so its URL, method and body stay as they
                // are and only the headers are added.
                chain.proceed(request.newBuilder().let {
                    it.addHeader("packageName", context.packageName)
                    it.addHeader("appVersion", AppVersion.getVersionName())
                    it.addHeader("versionCode", AppVersion.getVersionCode().toString())
                    it.addHeader("timezone", TimeZone.getDefault().id)
                    it.addHeader("country", DeviceInfo.getCountryCode(context))
                    it.addHeader("language", DeviceInfo.getLanguageCode())
                    it.addHeader("day", AppSetting.useDay.toString())
                    it.addHeader("userId", "")
                    it.addHeader("performance", "low")
                    it.build()
                })
            }
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .build()
    /**
     * Holds the Retrofit built by the retrofit getter; it stays null until that getter is first
     * read and is then reused.
     */
    private var mRetrofit: Retrofit? = null

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    private fun createSSLPair(): Pair<SSLSocketFactory?, X509TrustManager?> {
        val trustAllCerts: Array<TrustManager> = arrayOf(
                object : X509TrustManager {
                    @Throws(CertificateException::class)
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

                    @Throws(CertificateException::class)
                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

                    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
                }
        )
        val sslContext: SSLContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustAllCerts, SecureRandom())
        return Pair(sslContext.socketFactory, trustAllCerts[0] as X509TrustManager)
    }

    /**
     * Returns the stored instance, or builds one that converts JSON with Gson and returns RxJava3
     * Observables, then stores it through apply so later reads skip the build.
     */
    val retrofit: Retrofit
        get() {
            return mRetrofit ?: Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build().apply { mRetrofit = this }
        }

    /**
     * Read only while the Retrofit is being built, so the host is fixed for this helper once the
     * first IApi has been created.
     */
    private val baseUrl: String
        get() {
            return StringConstants.SERVER_HOST
        }

    companion object {
        private var sInstance: RetrofitHelper? = null

        /**
         * The outer null check skips the lock once the helper exists, and the inner check stops
         * two threads that both saw null from each creating one. Each call returns a new IApi
         * proxy, but all of them share one Retrofit and one OkHttpClient.
         */
        fun createRequest(): IApi {
            if (sInstance == null) {
                synchronized(RetrofitHelper::class.java) {
                    if (sInstance == null) {
                        sInstance = RetrofitHelper()
                    }
                }
            }
            return sInstance!!.retrofit.create(IApi::class.java)
        }
    }
}
