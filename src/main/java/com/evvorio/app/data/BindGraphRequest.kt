package com.evvorio.app.data

// ==================== Graph Request Models ====================

data class BindGraphRequest(
    val memberIds: List<Long>
)
