/*
 * Account states with Chinese display labels; fromString matches names case-sensitively,
 * defaulting to ACTIVE.
 */
package com.evvorio.app.data

enum class UserStatus(val label: String) {
    ACTIVE("正常"),
    INACTIVE("未激活"),
    SUSPENDED("已冻结"),
    DELETED("已删除");

    companion object {
        fun fromString(value: String?): UserStatus {
            return values().firstOrNull { it.name == value } ?: ACTIVE
        }
    }
}
