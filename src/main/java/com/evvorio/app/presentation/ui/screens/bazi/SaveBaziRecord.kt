/*
 * Applies the result of a bazi save request. A non-null saveResult counts as success, so its
 * message, or a default text, is shown and an entry is written to local history; null shows a
 * network-failure message instead. Whichever branch runs, the saving flag is cleared afterwards,
 * and the function returns the value of the if-expression.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ChartData
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.ReadingType
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.BaziSaveData
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

/**
 * 保存八字记录回调
 *
 * @param saveResult 保存结果
 * @param chart 八字排盘结果
 * @param context 上下文
 * @param baziSaveMessageState 保存结果显示提示消息
 * @param personNameState 人名/昵称/称呼
 * @param selectedProvinceState 选中的省
 * @param selectedCityState 选中的城市
 * @param selectedGenderState 选择的性别
 */
internal suspend fun saveBaziRecord(
    saveResult: BaziSaveData?,
    chart: BaziChart,
    context: Context,
    baziSaveMessageState: MutableState<String?>,
    personNameState: MutableState<String>,
    birthDateState: MutableState<LocalDate>,
    birthTimeState: MutableState<LocalTime>,
    selectedProvinceState: MutableState<String>,
    selectedCityState: MutableState<String>,
    selectedGenderState: MutableState<Gender>,
    isSavingBaziState: MutableState<Boolean>,
) = if (saveResult != null) {
    setBaziSaveMessage(baziSaveMessageState, saveResult.message ?: "保存成功")
    // The person name is read twice: when blank, the title falls back to 未命名 while chartData
    // stores null. The summary is four stem-branch pairs in year, month, day and hour order,
    // separated by spaces, for example "甲子 乙丑 丙寅 丁卯".
    HistoryManager.saveRecord(
        context, ReadingType.BAZI,
        title = "排盘结果 - " +
                getPersonName(personNameState).ifBlank { "未命名" },
        summary = "${chart.yearPillar.stem.chinese}${chart.yearPillar.branch.chinese} " +
                "${chart.monthPillar.stem.chinese}${chart.monthPillar.branch.chinese} " +
                "${chart.dayPillar.stem.chinese}${chart.dayPillar.branch.chinese} " +
                "${chart.hourPillar.stem.chinese}${chart.hourPillar.branch.chinese}",
        date = getBirthDate(birthDateState),
        time = getBirthTime(birthTimeState),
        chartData = ChartData(
            name = getPersonName(personNameState).ifBlank { null },
            province = getSelectedProvince(selectedProvinceState),
            city = getSelectedCity(selectedCityState),
            gender = getSelectedGender(selectedGenderState).name
        )
    )
} else {
    // No history record is written on this path; only the message changes.
    setBaziSaveMessage(baziSaveMessageState, "保存失败，请检查网络连接")
}.also {
    // also runs after either branch and returns its receiver, so the saving flag resets without
    // changing the function's result.
    setIsSavingBazi(isSavingBaziState, false)
}
