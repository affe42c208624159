/*
 * Gson-mapped record of one talent indicator's name, source, domain and description, all nullable.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class TalentIndicator(
    @SerializedName("name") val name: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("domain") val domain: String?,
    @SerializedName("description") val description: String?
)
