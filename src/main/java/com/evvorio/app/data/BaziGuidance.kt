package com.evvorio.app.data

/**
 * 八字引导性解释
 */
data class BaziGuidance(
    val primaryTenGod: String? = null,
    val secondaryTenGod: String? = null,
    val focusPillar: String? = null,
    val focusElement: String? = null,
    val tenGodReason: String? = null,
    val interpretationGuide: String? = null
)
