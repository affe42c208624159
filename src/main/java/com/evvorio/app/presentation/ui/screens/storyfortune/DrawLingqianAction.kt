/*
 * Starts a lingqian draw from the shaking tube. Invoking the action marks the tube as shaken and
 * passes every shared Compose state, plus the current question text, to drawLingqian. If isDrawing
 * is still false once that call returns, it clears the shaken flag. All of the state belongs to
 * the caller and is only referenced here.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import okhttp3.OkHttpClient

internal class DrawLingqianAction(
    private val tubeShakenDelegate: MutableState<Boolean>,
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
) : () -> Unit {
    override fun invoke() {
        // Set first, so the tube is already marked shaken when drawLingqian receives this state.
        tubeShakenDelegate.value = true
        // The question is read once, at this call, so text typed afterwards does not change the
        // draw already handed off.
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
        // Drawing was not started, so the tube stops shaking right away
        if (!isDrawingDelegate.value) {
            tubeShakenDelegate.value = false
        }
    }
}
