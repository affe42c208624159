/*
 * Wraps the app's account and authentication endpoints. Each public call builds an OkHttp request
 * against AppConfig.API_BASE_URL and runs it with execute() on NetworkClient.client, which blocks
 * the calling thread. The outcome is folded into a Result, or a PointsAwardResult for points
 * endpoints, instead of being thrown. Session-bound calls check TokenManager.isLoggedIn first and
 * fail locally without a request; register, login, sendSmsCode and smsLogin do not. Non-2xx bodies
 * become user text through parseErrorMessage, and rejected refreshes reach AuthEventManager
 * through handle401Response. Stored session data is changed only by deleteAccount, logout and
 * refreshToken.
 */
package com.evvorio.app.data

import android.content.Context
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder

object AuthService {

    private val gson = Gson()

    /**
     * Media type attached to every JSON request body; checkin's empty body is the one POST built
     * without it.
     */
    private val jsonMediaType = "application/json".toMediaType()

    /**
     * Picks the error text for a failed response in three tiers. First comes the message field of
     * the body parsed as AuthApiResponse. Next is a network-trouble message when the body is null
     * or blank. Last is the caller's defaultMsg. Parse errors are swallowed by runCatching, so an
     * HTML error page yields defaultMsg. A body of "{}" also yields defaultMsg, because it parses
     * but has no message.
     */
    private fun parseErrorMessage(responseBody: String?, defaultMsg: String): String {
        val errorResponse = responseBody?.let {
            runCatching { gson.fromJson(it, AuthApiResponse::class.java) }.getOrNull()
        }
        // The blank check is on the raw body, not the parsed result. A null body therefore picks
        // the network message even though an HTTP status was received.
        return errorResponse?.message ?: if (responseBody.isNullOrBlank()) "网络不畅，请检查网络后重试" else defaultMsg
    }

    /**
     * Entry point used by refreshToken when a refresh is rejected. It forwards the server's JWT
     * code and message when parseJwtError recognises them, and otherwise signals a generic auth
     * failure with no arguments.
     */
    fun handle401Response(responseBody: String?) {
        val jwtError = parseJwtError(responseBody)
        if (jwtError != null) {
            AuthEventManager.notifyAuthFailed(jwtError.first, jwtError.second)
        } else {
            AuthEventManager.notifyAuthFailed()
        }
    }

    /**
     * Returns a code/message pair only for JSON bodies whose code lies in the inclusive range
     * 401001..401005. A null body, malformed JSON or any other code gives null. For example, code
     * 401003 with no message yields (401003, default re-login text), while 401006 yields null.
     */
    private fun parseJwtError(responseBody: String?): Pair<Int, String>? {
        responseBody ?: return null
        return runCatching {
            val errorResponse = gson.fromJson(responseBody, JwtErrorResponse::class.java)
            val code = errorResponse?.code
            if (code != null && code in 401001..401005) {
                Pair(code, errorResponse.message ?: "认证失败，请重新登录")
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * Fetches the current user's profile. Failure cases, in order: not logged in (no request
     * sent), null body, non-2xx status via parseErrorMessage, and a 2xx whose envelope code is not
     * 200 or whose data is null. I/O and JSON syntax exceptions land in the catch and come back as
     * failures.
     */
    fun getMe(context: Context): Result<UserProfileDetail> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me")
                .get()
                .build()
            // use closes the response on every path. The early returns inside the lambda are
            // non-local returns from the enclosing method, allowed because use is inline, and they
            // still close the response first.
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string() ?: return Result.failure(Exception("空响应"))
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "获取用户信息失败")))
                val meResponse = gson.fromJson(responseBody, UserMeResponse::class.java)
                if (meResponse?.code == 200 && meResponse.data != null) {
                    Result.success(meResponse.data)
                } else {
                    Result.failure(Exception(meResponse?.message ?: "获取用户信息失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the whole UpdateUserRequest as JSON via PUT to the same path getMe reads. On success
     * it pairs the returned profile with a points award built from the envelope's pointsEarned and
     * pointsMessage, so a profile update can also report points.
     */
    fun updateMe(context: Context, request: UpdateUserRequest): Result<ProfileUpdateResult> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val requestBody = gson.toJson(request).toRequestBody(jsonMediaType)
            val httpRequest = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me")
                .put(requestBody)
                .build()
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string() ?: return Result.failure(Exception("空响应"))
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "更新失败")))
                val meResponse = gson.fromJson(responseBody, UserMeResponse::class.java)
                if (meResponse?.code == 200 && meResponse.data != null) {
                    // success is fixed to true here. An absent pointsEarned becomes 0, so callers
                    // see success with zero points rather than a failure.
                    val pointsAward = PointsAwardResult(
                        success = true,
                        pointsEarned = meResponse.pointsEarned?.toInt() ?: 0,
                        pointsMessage = meResponse.pointsMessage
                    )
                    Result.success(ProfileUpdateResult(meResponse.data, pointsAward))
                } else {
                    Result.failure(Exception(meResponse?.message ?: "更新失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Check-in POST with an empty body and no content type; response handling is shared with
     * confirmShare through requestPointsAward.
     */
    fun checkin(context: Context): PointsAwardResult {
        return requestPointsAward(
            context = context,
            url = "${AppConfig.API_BASE_URL}/api/v1/users/checkin",
            requestBody = ByteArray(0).toRequestBody(),
            failMessage = "签到失败，请稍后重试",
            logTag = "checkin"
        )
    }

    /**
     * Same award flow as checkin, but the body carries shareType as JSON. shareType is also
     * embedded in the log tag, so a logged failure names the share kind.
     */
    fun confirmShare(context: Context, shareType: String): PointsAwardResult {
        val requestBody = gson.toJson(ShareConfirmRequest(shareType)).toRequestBody(jsonMediaType)
        return requestPointsAward(
            context = context,
            url = "${AppConfig.API_BASE_URL}/api/v1/users/share-confirm",
            requestBody = requestBody,
            failMessage = "分享确认失败",
            logTag = "shareConfirm($shareType)"
        )
    }

    /**
     * Common POST-and-award routine that returns a PointsAwardResult instead of a Result, so
     * callers check success rather than unwrap a failure. logTag is used only in the log line when
     * an exception is caught.
     */
    private fun requestPointsAward(
        context: Context,
        url: String,
        requestBody: RequestBody,
        failMessage: String,
        logTag: String
    ): PointsAwardResult {
        // This login check sits outside the try, unlike in the Result-returning methods. It
        // answers with success=false and a not-logged-in message.
        if (!TokenManager.isLoggedIn(context)) return PointsAwardResult(false, pointsMessage = "未登录")

        return try {
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                // Reading the envelope needs both a 2xx status and a non-null body. A 2xx with no
                // body falls to the failure branch, where parseErrorMessage gives the network
                // message.
                if (response.isSuccessful && responseBody != null) {
                    val apiResponse = gson.fromJson(responseBody, PointsAwardApiResponse::class.java)
                    // A missing code counts as success; only an explicit code other than 200
                    // fails. For example, {"code":400,"message":"x"} gives success=false with "x",
                    // while {"pointsEarned":5} gives success=true and 5 points.
                    if (apiResponse?.code != null && apiResponse.code != 200) {
                        PointsAwardResult(
                            success = false,
                            pointsMessage = apiResponse.message ?: failMessage
                        )
                    } else {
                        // pointsMessage prefers the dedicated field and falls back to data. If the
                        // body parsed to null, both are null and pointsEarned is 0.
                        PointsAwardResult(
                            success = true,
                            pointsEarned = apiResponse?.pointsEarned?.toInt() ?: 0,
                            pointsMessage = apiResponse?.pointsMessage ?: apiResponse?.data
                        )
                    }
                } else {
                    PointsAwardResult(
                        success = false,
                        pointsMessage = parseErrorMessage(responseBody, failMessage)
                    )
                }
            }
        } catch (e: Exception) {
            // Network and parse exceptions are logged with the caller's tag and mapped to user
            // text by ErrorCopy.network.
            AppLogger.e("AuthService $logTag failed", e)
            PointsAwardResult(
                success = false,
                pointsMessage = ErrorCopy.network(e)
            )
        }
    }

    /**
     * Any 2xx counts as success. The body is read only to build an error message and is never
     * parsed on success.
     */
    fun changePassword(context: Context, oldPassword: String, newPassword: String): Result<Unit> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val requestBody = gson.toJson(ChangePasswordRequest(oldPassword, newPassword)).toRequestBody(jsonMediaType)
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me/password")
                .post(requestBody)
                .build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "修改密码失败，请稍后重试")))
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun getSocialAccounts(context: Context): Result<List<SocialAccount>> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me/social-accounts")
                .get()
                .build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string() ?: return Result.failure(Exception("空响应"))
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "获取第三方账号失败")))
                val apiResponse = gson.fromJson(responseBody, SocialAccountsResponse::class.java)
                if (apiResponse?.code == 200) {
                    Result.success(apiResponse.data ?: emptyList())
                } else {
                    Result.failure(Exception(apiResponse?.message ?: "获取第三方账号失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts provider and code as JSON; as with changePassword, a 2xx alone means success.
     */
    fun bindSocial(context: Context, provider: String, code: String): Result<Unit> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val requestBody = gson.toJson(BindSocialRequest(provider, code)).toRequestBody(jsonMediaType)
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me/bindSocial")
                .post(requestBody)
                .build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "绑定失败，请稍后重试")))
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun unbindSocial(context: Context, provider: String): Result<Unit> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            // URLEncoder applies form encoding, so reserved characters in provider do not break
            // the query string. A space becomes "+", so "a b" is sent as provider=a+b.
            val encodedProvider = URLEncoder.encode(provider, "UTF-8")
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me/unbindSocial?provider=$encodedProvider")
                .delete()
                .build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "解绑失败，请稍后重试")))
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Local session data is cleared only after the server answers with a 2xx. On any failure the
     * token and profile are left untouched.
     */
    fun deleteAccount(context: Context): Result<Unit> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/users/me")
                .delete()
                .build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "注销失败，请稍后重试")))
                // Token first, then profile, the same order logout uses.
                TokenManager.clearToken(context)
                UserProfileManager.clearProfile(context)
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Generic session-bound call for endpoints without a dedicated method. The caller supplies a
     * full URL and a parse function for the raw 2xx body. Errors thrown by parse are caught and
     * returned as a failure, like I/O errors.
     */
    fun <T> authenticatedRequest(
        context: Context,
        url: String,
        method: String = "GET",
        body: String? = null,
        parse: (String) -> T
    ): Result<T> {
        return try {
            if (!TokenManager.isLoggedIn(context)) return Result.failure(Exception("未登录"))
            val requestBuilder = Request.Builder().url(url)
            // The method is matched case-insensitively, and unrecognised verbs such as "patch"
            // become GET. POST and PUT send an empty string with the JSON media type when body is
            // null; DELETE ignores body.
            when (method.uppercase()) {
                "GET" -> requestBuilder.get()
                "POST" -> requestBuilder.post((body ?: "").toRequestBody(jsonMediaType))
                "PUT" -> requestBuilder.put((body ?: "").toRequestBody(jsonMediaType))
                "DELETE" -> requestBuilder.delete()
                else -> requestBuilder.get()
            }
            NetworkClient.client.newCall(requestBuilder.build()).execute().use { response ->
                val responseBody = response.body?.string() ?: return Result.failure(Exception("空响应"))
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "服务暂时不可用，请稍后重试")))
                Result.success(parse(responseBody))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Checks the password locally with PasswordValidator before any request, returning an
     * IllegalArgumentException without touching the network. On success it returns AuthData only;
     * nothing here stores the token.
     */
    fun register(username: String, email: String, password: String, nickname: String? = null): Result<AuthData> {
        val validation = PasswordValidator.validate(password)
        if (validation is PasswordValidator.PasswordValidationResult.Invalid) {
            return Result.failure(IllegalArgumentException("密码不符合要求"))
        }

        return try {
            val requestBody = gson.toJson(RegisterRequest(username, email, password, nickname))
                .toRequestBody(jsonMediaType)
            val request = Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/auth/register").post(requestBody).build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "注册失败")))
                // On a 2xx with a null body, Gson returns null for the null input. This falls into
                // the failure branch with the default text rather than throwing.
                val apiResponse = gson.fromJson(responseBody, AuthApiResponse::class.java)
                if (apiResponse?.code == 200 && apiResponse.data != null) {
                    Result.success(apiResponse.data)
                } else {
                    Result.failure(Exception(apiResponse?.message ?: "注册失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same envelope handling as register, without local validation. account is passed through as
     * given, and the returned AuthData is not saved here.
     */
    fun login(account: String, password: String): Result<AuthData> {
        return try {
            val requestBody = gson.toJson(LoginRequest(account, password))
                .toRequestBody(jsonMediaType)
            val request = Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/auth/login").post(requestBody).build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "登录失败，请稍后重试")))
                val apiResponse = gson.fromJson(responseBody, AuthApiResponse::class.java)
                if (apiResponse?.code == 200 && apiResponse.data != null) {
                    Result.success(apiResponse.data)
                } else {
                    Result.failure(Exception(apiResponse?.message ?: "登录失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Requests an SMS code. On success the server's message, or a default, is the Result value, so
     * callers can show it directly.
     */
    fun sendSmsCode(phone: String): Result<String> {
        return try {
            val requestBody = gson.toJson(SmsCodeRequest(phone)).toRequestBody(jsonMediaType)
            val request = Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/auth/sms-code").post(requestBody).build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "验证码发送失败")))
                // The body is read as an untyped Map, where Gson turns JSON numbers into Double,
                // so 200 arrives as 200.0 and converts to 200. A code sent as a JSON string fails
                // the Double cast, becomes null and is treated as failure.
                val apiResponse = gson.fromJson(responseBody, Map::class.java)
                val code = (apiResponse?.get("code") as? Double)?.toInt()
                val message = apiResponse?.get("message")?.toString()
                if (code == 200) {
                    Result.success(message ?: "验证码已发送")
                } else {
                    Result.failure(Exception(message ?: "验证码发送失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same flow as login, but posts the phone and SMS code to the sms-login endpoint.
     */
    fun smsLogin(phone: String, code: String): Result<AuthData> {
        return try {
            val requestBody = gson.toJson(SmsLoginRequest(phone, code)).toRequestBody(jsonMediaType)
            val request = Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/auth/sms-login").post(requestBody).build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) return Result.failure(Exception(parseErrorMessage(responseBody, "登录失败，请稍后重试")))
                val apiResponse = gson.fromJson(responseBody, AuthApiResponse::class.java)
                if (apiResponse?.code == 200 && apiResponse.data != null) {
                    Result.success(apiResponse.data)
                } else {
                    Result.failure(Exception(apiResponse?.message ?: "登录失败"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Local-only logout that clears the stored token, then the profile, with no server call.
     */
    fun logout(context: Context) {
        TokenManager.clearToken(context)
        UserProfileManager.clearProfile(context)
    }

    /**
     * Exchanges the stored refresh token for a new session and saves it. A missing refresh token
     * fails before any request is built.
     */
    fun refreshToken(context: Context): Result<AuthData> {
        return try {
            val refreshToken = TokenManager.getRefreshToken(context)
                ?: return Result.failure(Exception("No refresh token available"))
            val requestBody = gson.toJson(RefreshTokenRequest(refreshToken))
                .toRequestBody(jsonMediaType)
            val request = Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/auth/refresh").post(requestBody).build()
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (!response.isSuccessful) {
                    // A 429 or any 5xx is treated as temporary, and the stored token is kept so a
                    // later retry can work. Other failures, such as 400, 401 or 403, clear the
                    // token and pass the body to handle401Response. For example, a 503 returns
                    // failure with the session intact, while a 401 ends it.
                    if (response.code != 429 && response.code < 500) {
                        TokenManager.clearToken(context)
                        handle401Response(responseBody)
                    }
                    return Result.failure(Exception("Token refresh failed"))
                }
                val apiResponse = gson.fromJson(responseBody, AuthApiResponse::class.java)
                if (apiResponse?.code == 200 && apiResponse.data != null) {
                    // The new access token, user and expiresIn are saved together. The refresh
                    // token is written only when the response carries one; otherwise it is not
                    // overwritten here.
                    TokenManager.saveToken(apiResponse.data.token, apiResponse.data.user, context, apiResponse.data.expiresIn)
                    apiResponse.data.refreshToken?.let { TokenManager.saveRefreshToken(context, it) }
                    Result.success(apiResponse.data)
                } else {
                    Result.failure(Exception(apiResponse?.message ?: "Token refresh failed"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
