/*
 * The analyze call serializes this class as its body. Only the child birth date, time and gender
 * are required. All other fields default to null.
 */
package com.evvorio.app.data

data class ChildEducationRequest(
    val childBirthDate: String,
    val childBirthTime: String,
    val childGender: String,
    val parentBirthDate: String? = null,
    val parentBirthTime: String? = null,
    val parentGender: String? = null,
    val targetYear: Int? = null,
    val modules: List<String>? = null,
)
