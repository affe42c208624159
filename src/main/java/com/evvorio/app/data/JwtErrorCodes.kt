/*
 * Holds JWT error codes as compile-time constants; each starts with 401 followed by a three-digit
 * sequence.
 */
package com.evvorio.app.data

/**
 * JWT错误码
 */
object JwtErrorCodes {
    const val TOKEN_EXPIRED = 401001         // Token已过期
    const val TOKEN_INVALID_SIGNATURE = 401002 // Token签名无效
    const val TOKEN_INVALID_FORMAT = 401003    // Token格式错误
    const val TOKEN_UNSUPPORTED_TYPE = 401004  // Token类型不支持
    const val TOKEN_MISSING = 401005           // Token缺失
}
