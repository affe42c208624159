/*
 * Gender options with display labels, parsed back from their stored enum names.
 */
package com.evvorio.app.data

/**
 * 用户性别枚举。
 * MALE=男, FEMALE=女, OTHER=其他, SECRET=保密
 */
enum class UserGender(val label: String) {
    MALE("男"),
    FEMALE("女"),
    OTHER("其他"),
    SECRET("保密");

    companion object {
        /**
         * 根据字符串获取对应的枚举值，如果找不到则返回 SECRET。
         */
        fun fromString(value: String?): UserGender {
            // Matching is exact and case-sensitive, so null, lowercase or unknown input becomes
            // SECRET.
            return entries.find { it.name == value } ?: SECRET
        }
    }
}
