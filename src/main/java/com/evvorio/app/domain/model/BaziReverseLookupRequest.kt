package com.evvorio.app.domain.model

/**
 * Body of POST /bazi/reverse-lookup: the four pillars as enum names (JIA…GUI, ZI…HAI) and an
 * optional year range to search.
 */
data class BaziReverseLookupRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val fromYear: Int? = null,
    val toYear: Int? = null
)
