package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.ChartData
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.ReadingType
import com.evvorio.app.data.SaveQimenRequest
import com.evvorio.app.domain.model.QimenChart
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 封存奇门卷宗 — 双轨制保存：
 *   1. 先上传云端 API
 *   2. 始终保存到本地 HistoryManager
 *   3. 更新 ResultSnapshot
 *   4. 写入状态并弹出封存结果对话框
 */
suspend fun saveQimenChart(
    chart: QimenChart,
    question: String,
    model: WenshiViewModel,
    context: Context
) {
    // One timestamp feeds both the cloud chartDate and the local date and time, so both copies
    // record the same moment.
    val now = LocalDateTime.now()
    val dateStr = now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    // ── 1. 云端保存 ─────────────────────────────────────────
    val cloudResult = IChingApi.saveQimenChart(
        SaveQimenRequest(
            question = question,
            calculationDate = dateStr,
            yearPillar = chart.fourPillars.yearStem + chart.fourPillars.yearBranch,
            monthPillar = chart.fourPillars.monthStem + chart.fourPillars.monthBranch,
            dayPillar = chart.fourPillars.dayStem + chart.fourPillars.dayBranch,
            hourPillar = chart.fourPillars.hourStem + chart.fourPillars.hourBranch,
            basePattern = chart.numericPattern,
            yinYang = chart.yinYang,
            zhiFuStar = chart.zhiFu.chinese,
            zhiShiDoor = chart.zhiShi.chinese,
            xunKong = chart.xunKong,
            maXing = chart.maXing,
            auspiciousLevel = chart.auspiciousLevel,
            remark = null
        )
    )

    // ── 2. 本地保存 ─────────────────────────────────────────
    val mainText = model.qimenResult?.qimenInterpretation?.verdict
        .takeIf { !it.isNullOrBlank() }
        ?: model.qimenResult?.getMainText()
        ?: ""
    // This runs whatever the cloud call returned. When the cloud call failed, the dialog below
    // shows only if this save succeeded.
    val savedLocally = HistoryManager.saveRecord(
        context = context,
        type = ReadingType.QIMEN,
        title = if (question.isNotBlank()) question.take(30) else "奇门问事",
        summary = mainText.take(60).ifBlank { "奇门局·${chart.auspiciousLevel}" },
        date = now.toLocalDate(),
        time = now.toLocalTime(),
        chartData = ChartData()
    )

    // ── 3. 更新状态 ─────────────────────────────────────────
    // 回到主线程再更新状态。
    withContext(Dispatchers.Main) {
        // This is cleared before either branch, so the saving state ends on success and failure
        // alike.
        model.isSavingQimen = false
        // A chart stored in the cloud or locally is marked saved for the session and the snapshot,
        // and the dialog shows; a cloud failure adds a message carrying the exception text.
        cloudResult.onSuccess {
            model.qimenSavedThisSession = true
            WenshiViewModel.ResultSnapshot.qimenSaved = true
            model.showQimenSavedDialog = true
        }.onFailure { e ->
            if (!savedLocally) {
                model.qimenSaveMessage = "封存失败，请稍后重试"
                return@withContext
            }
            // 云端失败但本地已保存
            model.qimenSavedThisSession = true
            WenshiViewModel.ResultSnapshot.qimenSaved = true
            model.qimenSaveMessage = "已封存至本地历史（云端同步失败：${e.message}）"
            model.showQimenSavedDialog = true
        }
    }
}
