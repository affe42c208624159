/*
 * Saves the current reading when invoked. isSaving blocks repeat taps, and a SaveHexagramRequest
 * is built from the question, hexagram and remark states and sent on the IO dispatcher. Success
 * sets saveSuccess and closes the remark dialog, while a failed Result or a thrown exception fills
 * saveError. isSaving is cleared in every outcome.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.SaveHexagramRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveHexagramClick(
    private val coroutineScope: CoroutineScope,
    private val isSaving: MutableState<Boolean>,
    private val saveError: MutableState<String?>,
    private val questionText: MutableState<String>,
    private val completeHexagramResult: MutableState<CompleteHexagramData?>,
    private val currentHexagram: MutableState<IChingHexagram?>,
    private val remarkText: MutableState<String>,
    private val saveSuccess: MutableState<Boolean>,
    private val showRemarkDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A tap during a pending save returns here, so only one request is in flight.
        if (readIsSaving(isSaving)) return
        writeIsSaving(isSaving, true)
        // Drops the previous error message before a new attempt.
        writeSaveError(saveError, null)
        coroutineScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    // Missing hexagram data falls back to empty strings and number 0, and a blank
                    // remark is sent as null.
                    val request = SaveHexagramRequest(
                        question = readQuestionText(questionText),
                        upperTrigram = readCompleteHexagramResult(completeHexagramResult)?.upperTrigram ?: "",
                        lowerTrigram = readCompleteHexagramResult(completeHexagramResult)?.lowerTrigram ?: "",
                        movingYaoPosition = readCompleteHexagramResult(completeHexagramResult)?.movingYaoPosition,
                        hexagramNumber = readCurrentHexagram(currentHexagram)?.number ?: 0,
                        hexagramName = readCurrentHexagram(currentHexagram)?.name ?: "",
                        judgment = readCurrentHexagram(currentHexagram)?.judgment ?: "",
                        movingYaoText = readCompleteHexagramResult(completeHexagramResult)?.movingYaoText,
                        remark = readRemarkText(remarkText).takeIf { remark -> remark.isNotBlank() },
                    )
                    IChingApi.saveHexagram(request)
                }
                if (result.isSuccess) {
                    writeSaveSuccess(saveSuccess, true)
                    writeShowRemarkDialog(showRemarkDialog, false)
                }
                // A failure reported through Result is logged and shown as a generic message.
                // Exceptions thrown outside it are handled by the catch below.
                result.exceptionOrNull()?.let { throwable ->
                    AppLogger.w("封存卦象失败", throwable)
                    writeSaveError(saveError, "封存失败，请稍后重试")
                }
            } catch (error: Exception) {
                writeSaveError(saveError, ErrorCopy.network(error))
            } finally {
                // Runs after success, failure or exception, so saving is re-enabled.
                writeIsSaving(isSaving, false)
            }
        }
    }
}
