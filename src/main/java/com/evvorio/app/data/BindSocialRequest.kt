package com.evvorio.app.data

// ==================== Request Models ====================

data class BindSocialRequest(
    val provider: String,
    val code: String
)
