package com.evvorio.app.data

/**
 * Points charged by a child-education analysis: the modules bought by this call and what they
 * cost.
 */
data class PurchaseInfo(
    val purchasedModules: List<String>?,
    val pointsConsumed: Int?
)
