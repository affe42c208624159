package com.evvorio.app.data

/**
 * Body of POST /auth/refresh.
 */
data class RefreshTokenRequest(
    val refreshToken: String
)
