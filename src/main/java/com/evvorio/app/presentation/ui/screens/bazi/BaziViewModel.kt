/*
 * Keeps the state for a Bazi screen as Compose state that the UI reads but only this class writes:
 * birth inputs, a chart computed on the device, and three analyses fetched from the server. The UI
 * edits the inputs through the update functions or initFromHistory. calculateBazi then waits,
 * builds the chart with BaziCalculator and starts the three fetches. Each fetch cancels its own
 * earlier job, clears its result and error, sends a GET with the birth date and time on the IO
 * dispatcher, and writes the data or an error message back on Main. The tab functions are separate
 * and play a timed progress animation before tab 1 is shown.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.data.AppConfig
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.SanHeHuiResponse
import com.evvorio.app.domain.model.SanHeHuiResult
import com.evvorio.app.domain.model.ShenShaApiResponse
import com.evvorio.app.domain.model.ShenShaTimelineResult
import com.evvorio.app.domain.model.XingChongHeHaiResponse
import com.evvorio.app.domain.model.XingChongHeHaiResult
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

class BaziViewModel : ViewModel() {
    var birthDate by mutableStateOf(LocalDate.now())
        private set
    
    /**
     * Starts at the current hour rounded down to an even hour, with minutes set to zero. For
     * example, 15:47 gives 15 / 2 * 2 = 14, so the time is 14:00.
     */
    var birthTime by mutableStateOf(LocalTime.now().let { LocalTime.of(it.hour / 2 * 2, 0) })
        private set
    
    var personName by mutableStateOf("")
        private set
    
    var selectedProvince by mutableStateOf<String?>(null)
        private set
    
    var selectedCity by mutableStateOf<String?>(null)
        private set

    var baziChart by mutableStateOf<BaziChart?>(null)
        private set

    /**
     * Can be true while baziChart is still null, because initFromHistory sets it without computing
     * a chart. In that case the fetches return early.
     */
    var isCalculated by mutableStateOf(false)
        private set

    /**
     * Blocks a second calculateBazi call while one is still in progress.
     */
    var isCalculating by mutableStateOf(false)
        private set

    var sanHeHuiResult by mutableStateOf<SanHeHuiResult?>(null)
        private set
    var isFetchingSanHeHui by mutableStateOf(false)
        private set
    var sanHeHuiError by mutableStateOf<String?>(null)
        private set

    var shenShaResult by mutableStateOf<ShenShaTimelineResult?>(null)
        private set
    var isFetchingShenSha by mutableStateOf(false)
        private set
    var shenShaError by mutableStateOf<String?>(null)
        private set

    var xchhResult by mutableStateOf<XingChongHeHaiResult?>(null)
        private set
    var isFetchingXchh by mutableStateOf(false)
        private set
    var xchhError by mutableStateOf<String?>(null)
        private set

    var selectedBaziTab by mutableStateOf(0)
        private set

    var isDynamicTabLoading by mutableStateOf(false)
        private set

    /**
     * Runs from 0 to 1 and is meaningful only while isDynamicTabLoading is true.
     */
    var dynamicTabProgress by mutableStateOf(0f)
        private set

    var selectedDayunIndex by mutableStateOf(0)
        private set

    private val gson = Gson()

    /**
     * Each field holds the last coroutine launched for one task, so the next call for that task
     * can cancel it and a stale response cannot overwrite newer state.
     */
    private var sanHeHuiJob: Job? = null
    private var shenShaJob: Job? = null
    private var xchhJob: Job? = null
    private var dynamicTabJob: Job? = null

    /**
     * Restores the inputs and marks the screen as calculated. It does not compute a chart or start
     * any fetch, so baziChart keeps whatever value it already had.
     */
    fun initFromHistory(date: LocalDate, time: LocalTime, name: String?, province: String?, city: String?) {
        birthDate = date
        birthTime = time
        personName = name ?: ""
        selectedProvince = province
        selectedCity = city
        isCalculated = true
    }

    fun updateBirthDate(date: LocalDate) {
        birthDate = date
    }

    fun updateBirthTime(time: LocalTime) {
        birthTime = time
    }

    fun updatePersonName(name: String) {
        personName = name
    }

    /**
     * Both values are overwritten together, so passing null clears a selection.
     */
    fun updateLocation(province: String?, city: String?) {
        selectedProvince = province
        selectedCity = city
    }

    fun calculateBazi() {
        if (isCalculating) return
        isCalculating = true
        // Cleared at the start so the UI treats any earlier chart as out of date while the new one
        // is computed.
        isCalculated = false 
        // This launch is not stored in a job, so only clearing viewModelScope can cancel it. The
        // 1200 ms delay always runs first, even when the calculation itself is fast.
        viewModelScope.launch {
            // Show loading state for at least 1.2 seconds
            delay(1200)
            try {
                val calculator = BaziCalculator()
                // birthDate and birthTime are read after the delay, so any edits made during the
                // wait are used.
                baziChart = calculator.calculate(birthDate, birthTime)
                isCalculating = false
                isCalculated = true
                
                // The fetches are started only after baziChart is set, because each one returns
                // early while the chart is null.
                fetchSanHeHui()
                fetchShenSha()
                fetchXchh()
            } catch (e: Exception) {
                AppLogger.e("Failed to calculate Bazi", e)
                isCalculating = false
            }
        }
    }

    fun fetchSanHeHui() {
        if (baziChart == null) return

        // Cancels any earlier SanHeHui request so that only the latest call updates the shared
        // result and error fields.
        sanHeHuiJob?.cancel()
        sanHeHuiJob = viewModelScope.launch {
            // Runs on viewModelScope's main dispatcher, so the old result and error are cleared
            // before the request starts.
            isFetchingSanHeHui = true
            sanHeHuiError = null
            sanHeHuiResult = null
            try {
                // Call pillar-based endpoint with birth date and time
                val url = "${AppConfig.API_BASE_URL}/api/v1/bazi/sanhehui/pillar?year=${birthDate.year}&month=${birthDate.monthValue}&day=${birthDate.dayOfMonth}&hour=${birthTime.hour}&minute=${birthTime.minute}"

                // The query comes from the current inputs, not from the chart. For example,
                // 1990-03-05 at 14:30 gives year=1990&month=3&day=5&hour=14&minute=30.
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

                // execute() blocks the thread, so the call runs on IO. use closes the response
                // when the block ends.
                withContext(Dispatchers.IO) {
                    NetworkClient.client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            // The Compose state is written back on Main because the update comes
                            // from the IO block.
                            withContext(Dispatchers.Main) {
                                isFetchingSanHeHui = false
                                sanHeHuiError = ErrorCopy.http(response.code)
                            }
                            // Leaves only the IO block, and nothing else in the coroutine runs
                            // after it.
                            return@withContext
                        }
                        // If the body is null, Gson returns null for the null string, and the code
                        // then takes the fallback message branch below.
                        val responseBody = response.body?.string()

                        // Parse JSON response
                        val apiResponse = gson.fromJson(responseBody, SanHeHuiResponse::class.java)

                        withContext(Dispatchers.Main) {
                            // Both a body code of 200 and non-null data are needed for success.
                            // Otherwise the server's message is shown, or the fixed fallback text
                            // if there is none.
                            if (apiResponse?.code == 200 && apiResponse.data != null) {
                                isFetchingSanHeHui = false
                                sanHeHuiResult = apiResponse.data
                            } else {
                                isFetchingSanHeHui = false
                                sanHeHuiError = apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Covers I/O and parsing exceptions. The failure is logged and turned into
                // user-facing text by ErrorCopy.network.
                AppLogger.e("Failed to fetch SanHeHui", e)
                withContext(Dispatchers.Main) {
                    isFetchingSanHeHui = false
                    sanHeHuiError = ErrorCopy.network(e)
                }
            }
        }
    }

    /**
     * Follows the same cancel, clear, request and post-back sequence as fetchSanHeHui, with the
     * shensha endpoint and ShenShaApiResponse parsing.
     */
    fun fetchShenSha() {
        if (baziChart == null) return

        shenShaJob?.cancel()
        shenShaJob = viewModelScope.launch {
            isFetchingShenSha = true
            shenShaError = null
            shenShaResult = null
            try {
                // Call shenSha endpoint with birth date and time (using same pattern as sanhehui)
                val url = "${AppConfig.API_BASE_URL}/api/v1/bazi/shensha?year=${birthDate.year}&month=${birthDate.monthValue}&day=${birthDate.dayOfMonth}&hour=${birthTime.hour}&minute=${birthTime.minute}"

                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

                withContext(Dispatchers.IO) {
                    NetworkClient.client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            withContext(Dispatchers.Main) {
                                isFetchingShenSha = false
                                shenShaError = ErrorCopy.http(response.code)
                            }
                            return@withContext
                        }
                        val responseBody = response.body?.string()

                        // Parse JSON response
                        val apiResponse = gson.fromJson(responseBody, ShenShaApiResponse::class.java)

                        withContext(Dispatchers.Main) {
                            if (apiResponse?.code == 200 && apiResponse.data != null) {
                                isFetchingShenSha = false
                                shenShaResult = apiResponse.data
                            } else {
                                isFetchingShenSha = false
                                shenShaError = apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("Failed to fetch ShenSha", e)
                withContext(Dispatchers.Main) {
                    isFetchingShenSha = false
                    shenShaError = ErrorCopy.network(e)
                }
            }
        }
    }

    /**
     * Follows the same sequence again, with the xingchonghehai endpoint and
     * XingChongHeHaiResponse. Its state is kept in the xchh fields.
     */
    fun fetchXchh() {
        if (baziChart == null) return

        xchhJob?.cancel()
        xchhJob = viewModelScope.launch {
            isFetchingXchh = true
            xchhError = null
            xchhResult = null
            try {
                // Call XingChongHeHai endpoint (using same pattern as sanhehui and shensha)
                val url = "${AppConfig.API_BASE_URL}/api/v1/bazi/xingchonghehai?year=${birthDate.year}&month=${birthDate.monthValue}&day=${birthDate.dayOfMonth}&hour=${birthTime.hour}&minute=${birthTime.minute}"

                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

                withContext(Dispatchers.IO) {
                    NetworkClient.client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            withContext(Dispatchers.Main) {
                                isFetchingXchh = false
                                xchhError = ErrorCopy.http(response.code)
                            }
                            return@withContext
                        }
                        val responseBody = response.body?.string()

                        // Parse JSON response
                        val apiResponse = gson.fromJson(responseBody, XingChongHeHaiResponse::class.java)

                        withContext(Dispatchers.Main) {
                            if (apiResponse?.code == 200 && apiResponse.data != null) {
                                isFetchingXchh = false
                                xchhResult = apiResponse.data
                            } else {
                                isFetchingXchh = false
                                xchhError = apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("Failed to fetch XingChongHeHai", e)
                withContext(Dispatchers.Main) {
                    isFetchingXchh = false
                    xchhError = ErrorCopy.network(e)
                }
            }
        }
    }

    fun onDynamicTabClick(tabIndex: Int) {
        // Any running animation is cancelled first. Clicking another tab during the animation
        // stops it, and the else branch then applies the new tab directly.
        dynamicTabJob?.cancel()
        // The animation plays only when moving to tab 1 from another tab. Because selectedBaziTab
        // changes only when the animation ends, clicking tab 1 again mid-animation restarts it
        // from 0.
        if (tabIndex == 1 && selectedBaziTab != 1) {
            isDynamicTabLoading = true
            dynamicTabJob = viewModelScope.launch {
                // Animate progress from 0 to 100% over 1-2 seconds
                dynamicTabProgress = 0f
                // The duration is a random number of milliseconds from 1000 to 2000 inclusive.
                val duration = (1000..2000).random().toLong()
                val startTime = System.currentTimeMillis()
                
                while (System.currentTimeMillis() - startTime < duration) {
                    val elapsed = System.currentTimeMillis() - startTime
                    // Progress is the elapsed fraction of the duration. For example, 750 ms into a
                    // 1500 ms run gives 0.5.
                    val p = (elapsed.toFloat() / duration).coerceIn(0f, 1f)
                    dynamicTabProgress = p
                    delay(16) // ~60fps
                }
                // The loop ends before progress reaches exactly 1, so it is set to 1 here so the
                // bar shows as full.
                dynamicTabProgress = 1f
                delay(200) // Short pause at 100%
                
                // The tab switches and loading ends only after the short pause at full progress.
                selectedBaziTab = 1
                isDynamicTabLoading = false
            }
        } else {
            isDynamicTabLoading = false
            selectedBaziTab = tabIndex
        }
    }

    /**
     * The index is stored without a range check against the chart's data.
     */
    fun updateSelectedDayunIndex(index: Int) {
        selectedDayunIndex = index
    }
}
