/*
 * Lists the reading kinds; each constant is read from and written to JSON as its lowercase
 * SerializedName string.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

enum class ReadingType {
    @SerializedName("bazi") BAZI,
    @SerializedName("qimen") QIMEN,
    @SerializedName("liuren") LIUREN,
    @SerializedName("fortune") FORTUNE,
    @SerializedName("hehun") HEHUN,
    @SerializedName("iching") ICHING
}
