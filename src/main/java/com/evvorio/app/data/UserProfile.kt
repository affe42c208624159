/*
 * Holds a user's birth data, gender text and birthplace, with Gson field names and defaults, and
 * turns them into typed values on demand. Birth date and time are rebuilt on every call from the
 * separate number fields, giving null when parts are missing or out of range. Each property below
 * calls its matching get-method; the distinct JVM getter names stop those getters from clashing
 * with the methods of the same JVM signature. Gender text maps to the Gender enum with MALE as
 * fallback, and the location is joined for display.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

/**
 * 用户档案
 */
data class UserProfile(
    /**
     * 用户名
     */
    @SerializedName("name")
    val name: String = "",
    
    /**
     * 性别
     */
    @SerializedName("gender")
    val gender: String = "MALE",
    
    /**
     * 出生年份
     */
    @SerializedName("birthYear")
    val birthYear: Int? = null,
    
    /**
     * 出生月份
     */
    @SerializedName("birthMonth")
    val birthMonth: Int? = null,
    
    /**
     * 出生日期
     */
    @SerializedName("birthDay")
    val birthDay: Int? = null,
    
    /**
     * 出生小时 (0-23)
     */
    @SerializedName("birthHour")
    val birthHour: Int? = null,
    
    /**
     * 出生分钟
     */
    @SerializedName("birthMinute")
    val birthMinute: Int? = null,
    
    /**
     * 出生地省份
     */
    @SerializedName("province")
    val province: String = "",
    
    /**
     * 出生地城市
     */
    @SerializedName("city")
    val city: String = "",
    
    /**
     * 位置已确认
     */
    @SerializedName("locationConfirmed")
    val locationConfirmed: Boolean = false,
    
    /**
     * 创建时间
     */
    @SerializedName("createdAt")
    val createdAt: Long = System.currentTimeMillis(),
    
    /**
     * 更新时间
     */
    @SerializedName("updatedAt")
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * 获取出生日期 LocalDate
     */
    fun getBirthDate(): LocalDate? {
        // All three parts must be present. LocalDate.of throws for impossible dates such as year
        // 2023, month 2, day 29; the catch turns that into null, so hasBirthInfo is then false.
        return try {
            if (birthYear != null && birthMonth != null && birthDay != null) {
                LocalDate.of(birthYear, birthMonth, birthDay)
            } else null
        } catch (e: Throwable) {
            null
        }
    }
    
    /**
     * 获取出生时间 LocalTime
     */
    fun getBirthTime(): LocalTime? {
        return try {
            if (birthHour != null) {
                // A missing minute becomes 0, so hour 8 alone gives 08:00. An hour outside 0-23 or
                // a minute outside 0-59 throws and yields null, and a minute without an hour is
                // ignored.
                LocalTime.of(birthHour, birthMinute ?: 0)
            } else null
        } catch (e: Throwable) {
            null
        }
    }
    
    /**
     * 获取出生时间（如果为空返回中午 12:00）
     */
    fun getBirthTimeOrNoon(): LocalTime {
        // With no usable hour the result is 12:00.
        return getBirthTime() ?: LocalTime.of(12, 0)
    }
    
    /**
     * 检查是否已填写有效的出生日期
     */
    val hasBirthInfo: Boolean
        get() = getBirthDate() != null
    
    /**
     * 获取性别枚举
     */
    fun getGenderType(): Gender {
        return try {
            // valueOf needs the exact constant name, so "male" or unknown text throws and falls
            // back to MALE.
            Gender.valueOf(gender)
        } catch (e: Exception) {
            Gender.MALE
        }
    }
    
    /**
     * 获取位置显示文本
     */
    fun getLocationDisplay(): String {
        return when {
            // City is shown only together with a province: "A" plus "" gives "A", while "" plus
            // "B" gives "".
            province.isNotEmpty() && city.isNotEmpty() -> "$province $city"
            province.isNotEmpty() -> province
            else -> ""
        }
    }
    
    /** [getBirthDate] as a property, as the screens read it. */
    @get:JvmName("birthDateProperty")
    val birthDate: LocalDate? get() = getBirthDate()

    /** [getBirthTime] as a property. */
    @get:JvmName("birthTimeProperty")
    val birthTime: LocalTime? get() = getBirthTime()

    /** [getBirthTimeOrNoon] as a property. */
    @get:JvmName("birthTimeOrNoonProperty")
    val birthTimeOrNoon: LocalTime get() = getBirthTimeOrNoon()

    /** [getGenderType] as a property. */
    @get:JvmName("genderTypeProperty")
    val genderType: Gender get() = getGenderType()

    /** [getLocationDisplay] as a property. */
    @get:JvmName("locationDisplayProperty")
    val locationDisplay: String get() = getLocationDisplay()

    /**
     * The timestamps of DEFAULT take the current time once, when this companion is initialised,
     * and keep that value afterwards.
     */
    companion object {
        /**
         * 默认配置
         */
        val DEFAULT = UserProfile(
            name = "",
            gender = "MALE",
            birthYear = null,
            birthMonth = null,
            birthDay = null,
            birthHour = null,
            birthMinute = null,
            province = "",
            city = ""
        )
    }
}
