/*
 * Turns a love-and-marriage summary into one line of text and saves it as a BAZI-type history
 * record. It then updates the view model's saving and saved flags on the main thread.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.ChartData
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.LoveMarriageData
import com.evvorio.app.data.ReadingType
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 桃花问事 - 封存卷宗
 */
internal suspend fun saveLoveReading(
    data: LoveMarriageData,
    context: Context,
    question: String,
    model: WenshiViewModel,
) {
    val now = LocalDateTime.now()
    val score = data.summary?.score
    val overall = data.summary?.overallLevel.orEmpty()
    val suggestion = data.summary?.suggestion.orEmpty()

    // Joins score, level and suggestion, adding a separator only when text already precedes it.
    // For example, score 85, level 中上 and a long suggestion give 桃花指数 85 分 · 中上｜ followed by the
    // suggestion's first 60 characters.
    val summary = buildString {
        if (score != null) append("桃花指数 $score 分")
        if (overall.isNotBlank()) {
            if (isNotEmpty()) append(" · ")
            append(overall)
        }
        if (suggestion.isNotBlank()) {
            if (isNotEmpty()) append("｜")
            append(suggestion.take(60))
        }
    }.ifBlank { "姻缘问事" }

    val saved = HistoryManager.saveRecord(
        context = context,
        type = ReadingType.BAZI,
        title = if (question.isNotBlank()) question.take(30) else "姻缘问事",
        summary = summary.take(100),
        date = now.toLocalDate(),
        time = now.toLocalTime(),
        chartData = ChartData(),
    )
    withContext(Dispatchers.Main) {
        // Cleared on both success and failure, so the saving state ends either way.
        model.isSavingLove = false
        if (saved) {
            model.loveSavedThisSession = true
            WenshiViewModel.ResultSnapshot.loveSaved = true
            model.showLoveSavedDialog = true
        } else {
            model.loveSaveMessage = "封存失败，请稍后重试"
        }
    }
}
