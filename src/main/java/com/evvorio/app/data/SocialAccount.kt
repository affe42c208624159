package com.evvorio.app.data

// 社交账号
data class SocialAccount(
    val id: Long?,
    val provider: String,
    val providerDisplayName: String?,
    val providerUserId: String?,
    val providerNickname: String?,
    val providerAvatar: String?,
    val bindTime: String?
)
