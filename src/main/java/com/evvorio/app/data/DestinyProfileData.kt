/*
 * Holds one destiny profile as immutable values: scalar traits, a distribution list and four
 * dimension objects.
 */
package com.evvorio.app.data

/**
 * Every property defaults to null, so any subset may be supplied and the rest read as null.
 */
data class DestinyProfileData(
    val dayMaster: String? = null,
    val dayMasterElement: String? = null,
    val patternName: String? = null,
    val patternQuality: String? = null,
    val dayMasterStrength: String? = null,
    val dominantTenGod: String? = null,
    val dominantTenGodEnglish: String? = null,
    val tenGodDistribution: List<TenGodDistItem>? = null,
    val personality: DestinyDimension? = null,
    val career: DestinyDimension? = null,
    val emotion: DestinyDimension? = null,
    val innerWorld: InnerWorldDimension? = null
)
