package com.evvorio.app.data

/**
 * 二十八宿天象签 API 响应模型
 */
data class CelestialSignResponse(
    val xiuName: String,
    val xiuFullName: String,
    val xiuElement: String,
    val xiuCategory: String,
    val xiuAuspicious: Boolean,
    val relation: String,
    val headline: String,
    val advice: String,
    val mood: String,
    val strengthBased: Boolean = false,
    val dayMasterStrength: String? = null,
    val contentVersion: Int = 0,
    val date: String? = null
)
