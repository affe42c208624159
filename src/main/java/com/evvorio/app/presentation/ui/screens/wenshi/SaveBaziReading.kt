/*
 * Stores a finished BAZI reading in local history, then switches to the main thread to record the
 * outcome on the view model and the shared snapshot. It shows a saved dialog on success or a retry
 * message on failure.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.ChartData
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.ReadingType
import com.evvorio.app.data.SemanticAnalyzeResult
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveBaziReading(
    result: SemanticAnalyzeResult,
    context: Context,
    question: String,
    model: WenshiViewModel,
) {
    val now = LocalDateTime.now()
    // Uses the interpretation's verdict when it is non-blank, otherwise the main text, and caps it
    // at 80 characters. If that is still blank, the summary falls back to the category, then to a
    // default label.
    val verdict = (result.baziInterpretation?.verdict?.takeIf { it.isNotBlank() }
        ?: result.getMainText()).take(80)
    val saved = HistoryManager.saveRecord(
        context = context,
        type = ReadingType.BAZI,
        title = if (question.isNotBlank()) question.take(30) else "八字问事",
        summary = verdict.ifBlank { result.category ?: "八字问事" },
        date = now.toLocalDate(),
        time = now.toLocalTime(),
        chartData = ChartData(),
    )
    withContext(Dispatchers.Main) {
        model.isSavingBazi = false
        if (saved) {
            model.baziSavedThisSession = true
            WenshiViewModel.ResultSnapshot.baziSaved = true
            model.showBaziSavedDialog = true
        } else {
            model.baziSaveMessage = "封存失败，请稍后重试"
        }
    }
}
