package com.evvorio.app.domain.model

/**
 * Body of POST /bazi/save: the four pillars as enum names, the birth (date yyyy-MM-dd, time
 * HH:mm:ss, gender MALE/FEMALE) and the place as "省 市".
 */
data class BaziSaveRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val gender: String,
    val birthDate: String,
    val birthTime: String,
    val location: String?
)
