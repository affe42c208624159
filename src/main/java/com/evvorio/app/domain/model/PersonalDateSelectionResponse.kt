package com.evvorio.app.domain.model

// 个人择吉响应：状态码、消息与结果数据。
data class PersonalDateSelectionResponse(
    val code: Int,
    val message: String?,
    val data: PersonalDateSelectionData?
)
