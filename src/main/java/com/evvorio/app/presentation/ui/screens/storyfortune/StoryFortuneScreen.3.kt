package com.evvorio.app.presentation.ui.screens.storyfortune

import com.evvorio.app.data.AppConfig
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// On a failed redraw the previous result is shown again with the error; otherwise the error is shown alone.
private suspend fun drawLingqianOnFailure(
    isRedraw: Boolean,
    previousResult: LingqianApiResult?,
    isDrawing: MutableState<Boolean>,
    apiDone: MutableState<Boolean>,
    tubeShaken: MutableState<Boolean>,
    apiResult: MutableState<LingqianApiResult?>,
    showResult: MutableState<Boolean>,
    redrawError: MutableState<String?>,
    errorMessage: MutableState<String?>,
    errorMsg: String
) {
    withContext(Dispatchers.Main) {
        setIsDrawing(isDrawing, false); setApiDone(apiDone, false); setTubeShaken(tubeShaken, false)
        if (isRedraw && previousResult != null) {
            setApiResult(apiResult, previousResult); setShowResult(showResult, true)
            setRedrawError(redrawError, errorMsg)
        } else setErrorMessage(errorMessage, errorMsg)
    }
}

private fun CoroutineScope.saveLingqianRecord(
    apiResult: MutableState<LingqianApiResult?>,
    isSaving: MutableState<Boolean>,
    saveError: MutableState<String?>,
    saveSuccess: MutableState<Boolean>,
    gson: Gson,
    client: OkHttpClient
) {
    val result = getApiResult(apiResult) ?: return
    setIsSaving(isSaving, true)
    setSaveError(saveError, null)
    setSaveSuccess(saveSuccess, false)
    launch(Dispatchers.IO) {
        try {
            val requestBody = gson.toJson(
                mapOf(
                    "lingqianId" to result.lingqian.id,
                    "question" to result.question,
                    "drawType" to result.lingqian.type
                )
            )
            val request =
                Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/lingqian/record/save").post(
                    requestBody.toRequestBody("application/json".toMediaType())
                ).build()
            client.newCall(request).execute().use { response ->
                val bodyString = response.body?.string()
                if (!response.isSuccessful) {
                    val resp = bodyString?.let {
                        try {
                            gson.fromJson(
                                it,
                                LingqianApiResponse::class.java
                            )
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    withContext(Dispatchers.Main) { onSaveFailure(resp, isSaving, saveError) }
                } else withContext(Dispatchers.Main) { onSaveSuccess(isSaving, saveSuccess) }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) { onSaveIoException(e, isSaving, saveError) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { onSaveException(e, isSaving, saveError) }
        }
    }
}
