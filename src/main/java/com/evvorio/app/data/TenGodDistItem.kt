package com.evvorio.app.data

// ===== 十神分布 =====
data class TenGodDistItem(
    val tenGod: String? = null,
    val count: Int? = null,
    val positions: List<String>? = null
)
