/*
 * Adds a bearer token from TokenManager to every request outside the auth endpoints, and refreshes
 * it first through AuthService when it is about to expire. If a non-auth call still returns 401,
 * the interceptor takes the same lock again and tries, in order: retry with a token another thread
 * already stored; refresh the token and retry; or pass the body to AuthService.handle401Response
 * and return the 401.
 */
package com.evvorio.app.data

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 认证拦截器
 * 自动为请求添加Authorization头，并在401时自动刷新 token
 */
class AuthInterceptor : Interceptor {
    companion object {
        /**
         * Shared by all interceptor instances, so only one thread refreshes at a time.
         */
        private val refreshLock = Any()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val context = NetworkClient.getContext()

        // 登录、注册、刷新token、短信验证码等接口不需要添加token
        val skipAuthPaths = listOf(
            "/auth/login",
            "/auth/register",
            "/auth/refresh",
            "/auth/sms-code",
            "/auth/sms-login"
        )

        // This is a substring match, so any path containing an entry, e.g. /v1/auth/login, also
        // gets no token and no 401 handling.
        val shouldSkipAuth = skipAuthPaths.any { originalRequest.url.encodedPath.contains(it) }

        var requestToSend = originalRequest
        var sentToken: String? = null

        if (!shouldSkipAuth) {
            // 主动刷新：在请求前检查token是否即将过期
            if (TokenManager.isTokenExpiringSoon(context) && TokenManager.hasRefreshToken(context)) {
                synchronized(refreshLock) {
                    // 双重检查，避免重复刷新
                    if (TokenManager.isTokenExpiringSoon(context) &&
                        TokenManager.hasRefreshToken(context) &&
                        AuthService.refreshToken(context).isSuccess
                    ) {
                        AppLogger.d("Token proactively refreshed")
                    }
                }
            }

            // 获取token并添加到请求头
            if (originalRequest.header("Authorization") == null) {
                val token = TokenManager.getToken(context)
                if (token != null) {
                    requestToSend = originalRequest.newBuilder()
                        .header("Authorization", "Bearer $token")
                        .build()
                    sentToken = token
                }
            }
        }

        val response = chain.proceed(requestToSend)

        // 仅对业务接口（非认证接口）处理 401
        if (response.code == 401 && !shouldSkipAuth) {
            synchronized(refreshLock) {
                val currentToken = TokenManager.getToken(context)

                // 如果请求发送后 token 已被其他线程刷新（Token 不同），直接使用新 Token 重试
                if (currentToken != null && currentToken != sentToken) {
                    response.close()
                    return chain.proceed(
                        originalRequest.newBuilder()
                            .header("Authorization", "Bearer $currentToken")
                            .build()
                    )
                }

                // Token 仍为旧值，执行刷新
                val refreshResult = AuthService.refreshToken(context)
                if (refreshResult.isSuccess) {
                    // 刷新成功，使用新 token 重试请求
                    response.close()
                    val newToken = TokenManager.getToken(context)
                    val retryRequest = if (newToken != null) {
                        originalRequest.newBuilder()
                            .header("Authorization", "Bearer $newToken")
                            .build()
                    } else {
                        // If no token is stored after the refresh, the original request is resent
                        // unchanged.
                        originalRequest
                    }
                    return chain.proceed(retryRequest)
                } else {
                    // 刷新失败，交由 AuthService 根据响应体处理 401
                    val bodyStr = response.peekBody(1024L * 1024L).string()
                    // The refresh failed, so the original 401 is returned below; its body is only
                    // peeked, up to 1 MiB, so the caller can still read it.
                    AuthService.handle401Response(bodyStr)
                }
            }
        }

        return response
    }
}
