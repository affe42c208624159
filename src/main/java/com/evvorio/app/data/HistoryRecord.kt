/*
 * Holds one saved reading in flat, Gson-serializable fields, with the reading's date and time
 * split into integer parts and an optional chart kept as a JSON string. create builds a record
 * from typed values, and date, time and parseChartData rebuild those typed values on read.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName
import java.time.LocalDate
import java.time.LocalTime

data class HistoryRecord(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: ReadingType,
    @SerializedName("title") val title: String,
    @SerializedName("summary") val summary: String,
    @SerializedName("date") val dateYear: Int,
    @SerializedName("month") val dateMonth: Int,
    @SerializedName("day") val dateDay: Int,
    @SerializedName("hour") val timeHour: Int,
    @SerializedName("minute") val timeMinute: Int,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("chartData") val chartData: String = ""  // JSON序列化的完整盘
) {
    /**
     * Rebuilt on each access, so LocalDate.of throws DateTimeException if the stored parts form no
     * valid date, such as month 13.
     */
    val date: LocalDate get() = LocalDate.of(dateYear, dateMonth, dateDay)
    val time: LocalTime get() = LocalTime.of(timeHour, timeMinute)

    /** 反序列化chartData为ChartData */
    fun parseChartData(): ChartData? {
        // An empty string means no chart was saved, and JSON that fails to parse also yields null
        // instead of throwing.
        if (chartData.isNotEmpty()) {
            return try {
                GsonHolder.gson.fromJson(chartData, ChartData::class.java)
            } catch (_: Exception) { null }
        }
        return null
    }

    companion object {
        fun create(
            type: ReadingType,
            title: String,
            summary: String,
            date: LocalDate,
            time: LocalTime,
            chartData: ChartData? = null
        ): HistoryRecord {
            // The epoch-millisecond clock reading doubles as the record id.
            val now = System.currentTimeMillis()
            // Only the hour and minute of time are kept, so seconds are lost, and a null chartData
            // is stored as an empty string.
            return HistoryRecord(
                id = now,
                type = type,
                title = title,
                summary = summary,
                dateYear = date.year,
                dateMonth = date.monthValue,
                dateDay = date.dayOfMonth,
                timeHour = time.hour,
                timeMinute = time.minute,
                timestamp = System.currentTimeMillis(),
                chartData = chartData?.let { GsonHolder.gson.toJson(it) } ?: ""
            )
        }
    }
}
