package com.evvorio.app.presentation.ui.screens.storyfortune

import com.evvorio.app.data.AppConfig
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.LingqianCooldownManager
import com.evvorio.app.domain.model.enums.LingqianType
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ── 数据类 ──

data class LingqianApiResult(
    val id: Int,
    val title: String,
    val intro: String,
    val poem: String,
    val content: List<String>,
    val type: String,
)

private data class LingqianApiResponse(
    val code: Int,
    val message: String?,
    val data: LingqianApiData?,
)

private data class LingqianApiData(
    val id: Int,
    val type: String,
    val title: String,
    val poem: String,
    val content: List<String>,
)


fun getIsDrawing(state: MutableState<Boolean>): Boolean = state.value

fun setIsDrawing(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getShowResult(state: MutableState<Boolean>): Boolean = state.value

fun setShowResult(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getApiResult(state: MutableState<LingqianApiResult?>): LingqianApiResult? = state.value

private fun getErrorMessage(state: MutableState<String?>): String? = state.value

private fun getRedrawError(state: MutableState<String?>): String? = state.value

private fun getApiDone(state: MutableState<Boolean>): Boolean = state.value

fun setApiDone(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getDisplayError(state: MutableState<String?>): String? = state.value

private fun getTubeShaken(state: MutableState<Boolean>): Boolean = state.value

fun setTubeShaken(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getLingqianIndex(state: MutableIntState): Int = state.intValue

private fun getIsLoading(state: MutableState<Boolean>): Boolean = state.value

fun setIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getIsOpen(state: MutableState<Boolean>): Boolean = state.value

fun setIsOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getTitleText(state: MutableState<String?>): String? = state.value

fun getIsVisible(state: MutableState<Boolean>): Boolean = state.value

fun setIsVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getIsChecked(state: MutableState<Boolean>): Boolean = state.value

fun setIsChecked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getSelectedIndex(state: MutableIntState): Int = state.intValue

// ── 抽签函数 ──

private fun drawLingqian(
    context: Context,
    scope: CoroutineScope,
    apiResult: MutableState<LingqianApiResult?>,
    isDrawing: MutableState<Boolean>,
    showResult: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    redrawError: MutableState<String?>,
    apiDone: MutableState<Boolean>,
    gson: Gson,
    client: OkHttpClient,
    tubeShaken: MutableState<Boolean>,
    question: String = "",
    withQuestion: Boolean = true,
    isRedraw: Boolean = false,
) {
    val cooldown = if (withQuestion) {
        LingqianCooldownManager.check(context, question)
    } else {
        LingqianCooldownManager.check(context, "")
    }
    if (!cooldown.allowed) return

    // 重新抽时保留上一张结果，失败后用它作为兜底
    val previousResult = getApiResult(apiResult)

    setIsDrawing(isDrawing, true)
    setShowResult(showResult, false)

    setApiResult(apiResult, null)
    setErrorMessage(errorMessage, null)
    setRedrawError(redrawError, null)
    setApiDone(apiDone, false)

    scope.launch(Dispatchers.IO) {
        try {
            val type = LingqianType.random()
            val bodyJson = gson.toJson(mapOf("type" to type.displayName, "question" to question))
            val body = bodyJson.toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/lingqian/draw")
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val json = response.body?.string()
                    val apiResponse = gson.fromJson(json, LingqianApiResponse::class.java)
                    if (apiResponse?.code == 200 && apiResponse.data != null) {
                        withContext(Dispatchers.Main) {
                            val data = apiResponse.data
                            setApiResult(
                                apiResult,
                                LingqianApiResult(
                                    id = data.id,
                                    title = data.title,
                                    intro = "",
                                    poem = data.poem,
                                    content = data.content,
                                    type = data.type,
                                ),
                            )
                            setApiDone(apiDone, true)
                        }
                    } else {
                        val message = apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
                        drawLingqianOnFailure(
                            isRedraw = isRedraw,
                            previousResult = previousResult,
                            isDrawing = isDrawing,
                            apiDone = apiDone,
                            tubeShaken = tubeShaken,
                            apiResult = apiResult,
                            showResult = showResult,
                            redrawError = redrawError,
                            errorMessage = errorMessage,
                            message = message,
                        )
                    }
                } else {
                    val message = ErrorCopy.http(response.code)
                    drawLingqianOnFailure(
                        isRedraw = isRedraw,
                        previousResult = previousResult,
                        isDrawing = isDrawing,
                        apiDone = apiDone,
                        tubeShaken = tubeShaken,
                        apiResult = apiResult,
                        showResult = showResult,
                        redrawError = redrawError,
                        errorMessage = errorMessage,
                        message = message,
                    )
                }
            }
        } catch (e: IOException) {
            val message = ErrorCopy.network(e)
            drawLingqianOnFailure(
                isRedraw = isRedraw,
                previousResult = previousResult,
                isDrawing = isDrawing,
                apiDone = apiDone,
                tubeShaken = tubeShaken,
                apiResult = apiResult,
                showResult = showResult,
                redrawError = redrawError,
                errorMessage = errorMessage,
                message = message,
            )
        } catch (e: Exception) {
            val message = ErrorCopy.parse(e)
            drawLingqianOnFailure(
                isRedraw = isRedraw,
                previousResult = previousResult,
                isDrawing = isDrawing,
                apiDone = apiDone,
                tubeShaken = tubeShaken,
                apiResult = apiResult,
                showResult = showResult,
                redrawError = redrawError,
                errorMessage = errorMessage,
                message = message,
            )
        }
    }
}
