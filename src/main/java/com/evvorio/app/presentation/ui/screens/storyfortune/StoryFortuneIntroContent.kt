/*
 * Draws a static introduction card for lingqian and defines four function objects that connect
 * Compose MutableState holders to the save and draw helpers. SaveLingqianRecordAction and
 * RedrawLingqianAction take no arguments and return Unit, so they fit directly as click handlers.
 * ApplyDrawResultAction and SaveLingqianErrorAction are suspend lambdas that take a CoroutineScope
 * and write state once a response arrives. The actions share the same state objects, such as
 * apiResult, isSaving, saveError and saveSuccess, so a write from any one of them is seen by the
 * UI and by the other actions.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import android.content.Context

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

import okhttp3.OkHttpClient

/** Intro 内容区：灵签简介卡片 */
@Composable
internal fun AnimatedVisibilityScope.StoryFortuneIntroContent(colors: InkWashColors) {
    // Modifier order matters here: the 8dp top padding sits outside the border. The border and
    // background share the same 2dp rounded shape. The final 16dp padding applies inside the
    // background, so the text is inset from the card edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .border(1.dp, colors.cinnabar.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
            .background(colors.inkDense, RoundedCornerShape(2.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The lead sentence uses the Kai font family in paperAged over the inkDense card
        // background.
        Text("灵签的主要特点是以诗歌为载体，通过竹签或杯筊为工具来卜占吉凶。", style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily), color = colors.paperAged)
        Spacer(Modifier.height(12.dp))
        // The divider separates the lead sentence from the bullets, with an equal 12dp gap above
        // and below it.
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(Modifier.height(12.dp))
        // All three bullets get the same cinnabar accent and paperWeathered body color. They are
        // spaced 10dp apart, which is tighter than the 12dp gaps around the divider.
        IntroBullet(title = "诗歌载体", body = "以古体诗歌为表达形式，竹签或杯筊为占卜工具", accent = colors.cinnabar, bodyColor = colors.paperWeathered)
        Spacer(Modifier.height(10.dp))
        IntroBullet(title = "古典意蕴", body = "签文采用古体诗，辞句典雅含蓄", accent = colors.cinnabar, bodyColor = colors.paperWeathered)
        Spacer(Modifier.height(10.dp))
        IntroBullet(title = "典故启示", body = "结合历史典故、神话传说或经典故事，给求签者以启示和指导", accent = colors.cinnabar, bodyColor = colors.paperWeathered)
    }
}

// ==================== 保存抽签记录与重新抽签 ====================

/** 保存：调用 saveLingqianRecord */
internal class SaveLingqianRecordAction(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val apiResult: androidx.compose.runtime.MutableState<LingqianApiResult?>,
    private val isSaving: androidx.compose.runtime.MutableState<Boolean>,
    private val saveError: androidx.compose.runtime.MutableState<String?>,
    private val saveSuccess: androidx.compose.runtime.MutableState<Boolean>,
    private val gson: com.google.gson.Gson,
    private val client: OkHttpClient
) : () -> Unit {
    override fun invoke() {
        // The action calls saveLingqianRecord as an extension on the held scope and passes its own
        // state holders, so the save outcome writes into the same state the screen reads.
        coroutineScope.saveLingqianRecord(
            apiResult = apiResult,
            isSaving = isSaving,
            saveError = saveError,
            saveSuccess = saveSuccess,
            gson = gson,
            client = client
        )
    }
}

/** 重新抽签：清除保存状态，再以当前问题调用 drawLingqian */
internal class RedrawLingqianAction(
    private val saveSuccess: androidx.compose.runtime.MutableState<Boolean>,
    private val saveError: androidx.compose.runtime.MutableState<String?>,
    private val isSaving: androidx.compose.runtime.MutableState<Boolean>,
    private val questionText: androidx.compose.runtime.MutableState<String>,
    private val context: Context,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val apiResult: androidx.compose.runtime.MutableState<LingqianApiResult?>,
    private val isDrawing: androidx.compose.runtime.MutableState<Boolean>,
    private val showResult: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>,
    private val redrawError: androidx.compose.runtime.MutableState<String?>,
    private val apiDone: androidx.compose.runtime.MutableState<Boolean>,
    private val gson: com.google.gson.Gson,
    private val client: OkHttpClient,
    private val tubeShaken: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The save status of the previous result is cleared before the new draw starts, so a saved
        // flag or save error does not carry over to a record that has not been saved.
        saveSuccess.value = false
        saveError.value = null
        isSaving.value = false
        // The question is read from questionText when the action is invoked, not when it is built,
        // so the latest typed text is used; isRedraw is passed as true.
        drawLingqian(
            context = context,
            scope = coroutineScope,
            apiResult = apiResult,
            isDrawing = isDrawing,
            showResult = showResult,
            errorMessage = errorMessage,
            redrawError = redrawError,
            apiDone = apiDone,
            gson = gson,
            client = client,
            tubeShaken = tubeShaken,
            question = questionText.value,
            isRedraw = true
        )
    }
}

/** 抽签请求成功后：标记请求完成并写入结果 */
internal class ApplyDrawResultAction(
    private val apiResponse: LingqianApiResponse,
    private val apiDone: androidx.compose.runtime.MutableState<Boolean>,
    private val apiResult: androidx.compose.runtime.MutableState<LingqianApiResult?>
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // The action marks the request as done and then stores the response's data payload in
        // apiResult.
        apiDone.value = true
        apiResult.value = apiResponse.data
    }
}

/** 保存失败时：结束保存状态并写入错误提示 */
internal class SaveLingqianErrorAction(
    private val apiResponse: LingqianApiResponse?,
    private val isSaving: androidx.compose.runtime.MutableState<Boolean>,
    private val saveError: androidx.compose.runtime.MutableState<String?>
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // Saving is ended before the error is set. If the response is null or has no message, the
        // fixed fallback text is shown; for example, a null response yields "保存失败，请稍后重试".
        isSaving.value = false
        saveError.value = apiResponse?.message ?: "保存失败，请稍后重试"
    }
}
