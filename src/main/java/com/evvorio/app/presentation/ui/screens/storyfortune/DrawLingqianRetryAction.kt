/*
 * Retries a lingqian draw by passing the same shared states and the current question text to
 * drawLingqian. Unlike DrawLingqianAction, it neither sets nor clears tubeShaken itself, so that
 * flag changes only through drawLingqian.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import okhttp3.OkHttpClient

internal class DrawLingqianRetryAction(
    private val questionTextDelegate: MutableState<String>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val apiResultDelegate: MutableState<LingqianApiResult?>,
    private val isDrawingDelegate: MutableState<Boolean>,
    private val showResultDelegate: MutableState<Boolean>,
    private val errorMessageDelegate: MutableState<String?>,
    private val redrawErrorDelegate: MutableState<String?>,
    private val apiDoneDelegate: MutableState<Boolean>,
    private val gson: Gson,
    private val client: OkHttpClient,
    private val tubeShakenDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call reads questionTextDelegate anew, so a retry uses the question entered at that
        // moment rather than the one from the earlier attempt.
        drawLingqian(
            context = context,
            scope = coroutineScope,
            apiResult = apiResultDelegate,
            isDrawing = isDrawingDelegate,
            showResult = showResultDelegate,
            errorMessage = errorMessageDelegate,
            redrawError = redrawErrorDelegate,
            apiDone = apiDoneDelegate,
            gson = gson,
            client = client,
            tubeShaken = tubeShakenDelegate,
            question = questionTextDelegate.value,
        )
    }
}
