package com.evvorio.app.presentation.ui.screens.hehun

import com.evvorio.app.data.AppConfig
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.navigation.NavController
import com.google.gson.Gson
import com.evvorio.app.domain.model.HehunData
import com.evvorio.app.domain.model.HehunRequest
import com.evvorio.app.domain.model.HehunResponse
import java.io.IOException
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 八字合婚页面
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun HehunScreen(
    navController: NavController,
    onBackClick: () -> Unit
) {
    val scope = rememberCoroutineScope()

    var person1Date by remember { mutableStateOf(LocalDate.now().minusYears(26)) }
    var person1Time by remember { mutableStateOf(LocalTime.of(8, 58)) }
    var isPerson1DatePickerShown by remember { mutableStateOf(false) }
    var isPerson1TimePickerShown by remember { mutableStateOf(false) }

    var person2Date by remember { mutableStateOf(LocalDate.now().minusYears(29)) }
    var person2Time by remember { mutableStateOf(LocalTime.of(4, 59)) }
    var isPerson2DatePickerShown by remember { mutableStateOf(false) }
    var isPerson2TimePickerShown by remember { mutableStateOf(false) }

    val gson = remember { Gson() }
    val httpClient = remember { OkHttpClient() }

    var hehunResult by remember { mutableStateOf<HehunData?>(null) }
    var isFetchingHehun by remember { mutableStateOf(false) }
    var hehunError by remember { mutableStateOf<String?>(null) }

    fun fetchHehun() {
        isFetchingHehun = true
        hehunError = null
        hehunResult = null

        scope.launch(Dispatchers.IO) {
            try {
                // 格式化日期和时间
                val person1DateStr = person1Date.format(DateTimeFormatter.ISO_LOCAL_DATE)
                val person1TimeStr = person1Time.format(DateTimeFormatter.ofPattern("HH:mm"))
                val person2DateStr = person2Date.format(DateTimeFormatter.ISO_LOCAL_DATE)
                val person2TimeStr = person2Time.format(DateTimeFormatter.ofPattern("HH:mm"))

                val requestBody = HehunRequest(
                    person1DateStr,
                    person1TimeStr,
                    person2DateStr,
                    person2TimeStr
                )

                val json = gson.toJson(requestBody)
                val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())

                val request = Request.Builder()
                    .url("${AppConfig.API_BASE_URL}/api/v1/bazi/hehun")
                    .post(body)
                    .build()

                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        withContext(Dispatchers.Main) {
                            isFetchingHehun = false
                            hehunError = "请求失败: ${response.code}"
                        }
                        return@launch
                    }

                    val responseText = response.body?.string()
                    val hehunResponse: HehunResponse? = gson.fromJson(responseText, HehunResponse::class.java)

                    if (hehunResponse?.code == 200 && hehunResponse.data != null) {
                        withContext(Dispatchers.Main) {
                            isFetchingHehun = false
                            hehunResult = hehunResponse.data
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            isFetchingHehun = false
                            hehunError = hehunResponse?.message ?: "返回数据格式错误，请重试"
                        }
                    }
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    isFetchingHehun = false
                    hehunError = "网络请求失败: ${e.message}"
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    isFetchingHehun = false
                    hehunError = "请求失败: ${e.message}"
                }
            }
        }
    }

    // 错误弹窗
    if (hehunError != null) {
        AlertDialog(
            onDismissRequest = { hehunError = null },
            title = { Text(text = "提示", style = MaterialTheme.typography.headlineSmall) },
            text = { Text(text = hehunError!!) },
            confirmButton = {
                TextButton(onClick = { hehunError = null }) {
                    Text("确定")
                }
            }
        )
    }

}
