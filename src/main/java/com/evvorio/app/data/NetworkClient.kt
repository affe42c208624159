/*
 * Holds two shared OkHttp clients, one for ordinary calls and one for streamed responses, plus the
 * application context. init must run before any getter, or the getter throws
 * IllegalArgumentException.
 */
package com.evvorio.app.data

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object NetworkClient {
    private var _client: OkHttpClient? = null
    private var _streamClient: OkHttpClient? = null
    private var _appContext: Context? = null

    val client: OkHttpClient
        get() = _client ?: throw IllegalArgumentException("NetworkClient not initialized. Call init() first.")

    val streamClient: OkHttpClient
        get() = _streamClient ?: throw IllegalArgumentException("NetworkClient not initialized. Call init() first.")

    fun init(context: Context) {
        // Keeps the application context rather than the caller's, so this singleton does not hold
        // on to an Activity.
        _appContext = context.applicationContext
        _client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor())
            .build()
        // Same settings except a read timeout of 0, which OkHttp treats as no limit, so long
        // streamed bodies are not cut off.
        _streamClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS) // 流式请求无读取超时
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor())
            .build()
    }

    fun getContext(): Context {
        return _appContext ?: throw IllegalArgumentException("NetworkClient not initialized. Call init() first.")
    }
}
