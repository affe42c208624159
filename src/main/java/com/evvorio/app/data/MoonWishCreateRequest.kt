package com.evvorio.app.data

// ── 月亮许愿 ────────────────────────────────────────

data class MoonWishCreateRequest(
    val wishText: String,
    val category: String? = null,
    val dayMasterElement: String? = null
)
