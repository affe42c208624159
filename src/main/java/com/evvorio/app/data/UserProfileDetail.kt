/*
 * Carries a user record whose fields are mostly nullable strings. Raw status and gender text is
 * converted to enums through their fromString helpers on each call.
 */
package com.evvorio.app.data

/**
 * 用户详细资料
 */
data class UserProfileDetail(
    val id: Long,
    val username: String,
    val email: String?,
    val phone: String?,
    val nickname: String?,
    val avatar: String?,
    val gender: String?,
    val genderDisplayName: String?,
    val birthDate: String?,
    val birthTime: String?,
    val birthLocation: String?,
    val bio: String?,
    val status: String?,
    val statusDisplayName: String?,
    val emailVerified: Boolean?,
    val phoneVerified: Boolean?,
    val lastLoginTime: String?,
    val createdAt: String?,
    val roles: List<String>?
) {
    /**
     * 获取用户状态
     */
    fun getParsedStatus(): UserStatus {
        // The nullable status text is passed through unchanged, and fromString decides the result
        // for null.
        return UserStatus.fromString(status)
    }
    
    /**
     * 获取用户性别
     */
    fun getParsedGender(): UserGender {
        return UserGender.fromString(gender)
    }
}
