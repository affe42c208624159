package com.evvorio.app.domain.model

/**
 * 二十八宿列表响应
 */
data class XiuListResponse(
    val contentVersion: Int,
    val xiuList: List<XiuBasicInfo>
)
