/*
 * Starts a zodiac clash lookup. It clears the old result and error, sets loading, fetches through
 * ZeriRepository on the IO dispatcher, and posts the outcome back on the main dispatcher. The
 * shared job holder keeps the running job, and each click cancels it before launching, so at most
 * one query per holder stays live. Year and zodiac are read when the coroutine starts running, not
 * at the moment of the click.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.ZodiacClashData
import com.evvorio.app.domain.model.ZodiacClashRequest

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ZodiacClashQueryClick(
    private val queryJobHolder: ZodiacClashQueryJobHolder,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val clashData: MutableState<ZodiacClashData?>,
    private val selectedYear: MutableIntState,
    private val selectedZodiac: MutableState<String>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // A new query supersedes any one still running
        queryJobHolder.j?.cancel()
        // Reset before launching so that a stale result or error never shows next to the loading
        // state.
        isLoading.value = true
        error.value = null
        clashData.value = null

        // Store the new job so that the next click can cancel it.
        queryJobHolder.j = scope.launch(Dispatchers.IO) {
            try {
                val request = ZodiacClashRequest(
                    selectedYear.intValue,
                    selectedZodiac.value
                )
                val data = ZeriRepository.getZodiacClash(request)
                // Switch back to the main dispatcher for the state writes.
                withContext(Dispatchers.Main) {
                    clashData.value = data
                    isLoading.value = false
                    // A null response counts as a failure: clashData stays null and a fixed error
                    // message is shown.
                    if (data == null) {
                        error.value = "查询失败，请稍后重试"
                    }
                }
            } catch (e: CancellationException) {
                // Rethrow cancellation so that a superseded job ends without overwriting the newer
                // query's loading flag or error.
                throw e
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Any other failure shows the message from ErrorCopy.network and clears
                    // loading. clashData stays null from the earlier reset.
                    error.value = ErrorCopy.network(e)
                    isLoading.value = false
                }
            }
        }
    }
}
