package com.evvorio.app.domain.model

// 个人择吉请求入参：身份信息 + 目标日期/时间。
data class PersonalDateSelectionRequest(
    val targetDate: String,
    val birthDate: String,
    val birthTime: String,
    val activity: String? = null,
    val name: String? = null,
    val gender: String? = null,
    val targetTime: String? = null
)
