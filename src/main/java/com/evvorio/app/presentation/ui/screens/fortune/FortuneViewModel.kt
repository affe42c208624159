/*
 * Fetches a day-based fortune for a user profile from the backend, exposes it as Compose state,
 * and then derives yesterday's score and a seven-day trend from it. fetchFortuneAnalysis drives
 * everything: it may show a same-day SharedPreferences cache entry first, chooses between loading
 * and silent-refresh state depending on whether a result is already visible, and calls
 * requestFortune on the IO dispatcher. Successful results are saved, after which the yesterday
 * score and loadWeekTrend are fetched in sequence. The isRefreshing flag is reset in finally and
 * lets only one fetch run at a time. Cache keys combine birth date, birth time, gender and target
 * date, and every save prunes entries dated before yesterday.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import com.evvorio.app.data.AppConfig
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.FortuneAnalysisData
import com.evvorio.app.domain.model.FortuneAnalysisRequest
import com.evvorio.app.domain.model.FortuneAnalysisResponse
import java.io.IOException
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 首页运势盘卡的数据层：拉取以日定运结果、昨日总分与 7 天趋势，并按日持久化缓存。
 */
class FortuneViewModel : ViewModel() {

    /** 拉取进行中标志，防止重复并发拉取。 */
    private var isRefreshing = false

    /**
     * Holds the last fetched or cached result; failed refreshes leave it unchanged, so the UI
     * keeps showing the previous value.
     */
    var fortuneResult by mutableStateOf<FortuneAnalysisData?>(null)
        private set
    /**
     * True only while a request runs with no result on screen; a cached or earlier result turns
     * the same work into a silent refresh instead.
     */
    var isFetching by mutableStateOf(false)
        private set
    /**
     * Set only when no result is visible, and cleared at the start of each accepted call.
     */
    var fetchError by mutableStateOf<String?>(null)
        private set

    /** 昨日以日定运总分（按 targetDate 查询）；查询失败时为 null。 */
    var yesterdayScore by mutableStateOf<Int?>(null)
        private set

    /**
     * 今日起 7 天以日定运总分序列；获取失败或可用数据点少于 4 个时为 null。
     */
    var weekTrend by mutableStateOf<List<DayTrendPoint>?>(null)
        private set

    private val gson: Gson = Gson()

    companion object {
        private const val CACHE_PREFS_NAME = "fortune_cache_prefs"

        /** 以日定运吉凶等级 → 单行指导语。 */
        fun guidanceText(level: String?): String = when (level) {
            "大吉" -> "今日诸事顺遂，宜积极行动"
            "吉" -> "运势平顺，把握良机"
            "平" -> "平稳度日，不宜冒进"
            "凶" -> "谨慎行事，静待时机"
            "大凶" -> "韬光养晦，可查化解之道"
            else -> "观天之道，执天之行"
        }

        // ── 错误提示文案 ──
        private const val ERROR_NO_BIRTH = "请先在「我的」页填写出生日期，才能推演当日运势"
        private const val ERROR_NETWORK = "网络连接不畅，请检查网络后重试"
        private const val ERROR_SERVER = "运势推演暂不可用，请稍后重试"
        private const val ERROR_PARSE = "运势数据解析异常，请稍后重试"

        /** note 为空白时的兜底文案：有忌 → 提示参详所忌；无忌 → 日常照常。 */
        fun favorableEmptyNote(note: String?, hasUnfavorable: Boolean): String =
            note?.takeIf { it.isNotBlank() }
                ?: if (hasUnfavorable) "今日无特别适宜之要事，宜参详所忌、谨慎行事"
                else "今日无特别适宜之事，亦无大碍，日常事务照常进行"
    }

    /** 已有可见结果时的后台刷新中标志。 */
    var isSilentRefreshing by mutableStateOf(false)
        private set

    /**
     * 后台刷新失败时的提示文案；UI 消费后须调用 consumeRefreshFailed() 清空。
     */
    var refreshFailedMessage by mutableStateOf<String?>(null)
        private set

    /** 清空刷新失败文案，避免重复提示。 */
    fun consumeRefreshFailed() { refreshFailedMessage = null }

    /**
     * @param profile 命主资料（无出生日期时设置 ERROR_NO_BIRTH 并返回）
     * @param context 用于持久化缓存；可空，空则不读写缓存
     * @param force   true = 跳过当天缓存读取，直接重新请求；false（默认）= 先读当天缓存
     */
    fun fetchFortuneAnalysis(profile: UserProfile, context: Context? = null, force: Boolean = false) {
        // A call made while an earlier launch is still running is dropped, even with force = true.
        if (isRefreshing) return
        // The missing-birth-date error is set without clearing any result already shown.
        if (profile.birthDate == null) {
            fetchError = ERROR_NO_BIRTH
            return
        }
        isRefreshing = true
        val appCtx = context?.applicationContext
        // Today's key is computed once before launching, so the cache read and the later write use
        // the same date.
        val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        // 记下调用时是否已有可见结果
        val hadResult = fortuneResult != null
        fetchError = null
        viewModelScope.launch {
            try {
                // 持久化缓存：非 force 且调用时无结果时，先出缓存态再后台刷新
                if (!force && !hadResult && appCtx != null) {
                    val cached = withContext(Dispatchers.IO) {
                        loadCachedFortune(appCtx, profile, today)
                    }
                    // The cache fills only an empty state and never overwrites a visible result.
                    if (cached != null && fortuneResult == null) fortuneResult = cached
                }
                // 已有可见结果 → 静默刷新；无结果才显示加载态
                isFetching = fortuneResult == null
                isSilentRefreshing = fortuneResult != null
                // Stale yesterday and trend values are cleared only when the main card is also
                // empty.
                if (fortuneResult == null) {
                    yesterdayScore = null
                    weekTrend = null
                }
                // 当天以日定运：targetDate 传 null
                val fortune = withContext(Dispatchers.IO) {
                    requestFortune(profile, targetDate = null)
                }
                isFetching = false
                if (fortune != null) {
                    fortuneResult = fortune
                    // 只缓存成功拿到的结果
                    if (appCtx != null) {
                        withContext(Dispatchers.IO) {
                            saveCachedFortune(appCtx, profile, today, fortune)
                        }
                    }
                    // 按 targetDate 查询昨日总分；失败则为 null
                    val yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE)
                    // Exceptions here are caught locally, so a failed yesterday lookup leaves
                    // yesterdayScore null instead of reaching the outer error handlers.
                    yesterdayScore = try {
                        withContext(Dispatchers.IO) {
                            requestFortune(profile, yesterday)
                        }?.overallScore
                    } catch (e: Exception) {
                        AppLogger.d("Yesterday fortune fetch skipped: ${e.message}")
                        null
                    }
                    // The trend runs only after a successful today fetch and after the yesterday
                    // lookup has finished.
                    loadWeekTrend(appCtx, profile, fortune)
                } else {
                    // A null result comes from an HTTP failure or a bad payload in requestFortune,
                    // not from an exception.
                    if (fortuneResult == null) {
                        fetchError = ERROR_SERVER
                    } else {
                        // 已有旧值时保留旧值，只提示刷新失败
                        refreshFailedMessage = "刷新失败，仍显示上次结果"
                    }
                }
            } catch (e: IOException) {
                // execute() throws IOException on connection problems; this catch must stay before
                // the general Exception catch to be reached.
                AppLogger.e("Fortune fetch network error", e)
                isFetching = false
                if (fortuneResult == null) {
                    fetchError = ERROR_NETWORK
                } else {
                    // 已有旧值时保留旧值，只提示网络异常
                    refreshFailedMessage = "网络异常，仍显示上次结果"
                }
            } catch (e: Exception) {
                // Any other exception, such as a Gson JSON syntax error, is reported as a parse
                // failure.
                AppLogger.e("Fortune fetch parse error", e)
                isFetching = false
                if (fortuneResult == null) {
                    fetchError = ERROR_PARSE
                } else {
                    // 已有旧值时保留旧值，只提示刷新失败
                    refreshFailedMessage = "刷新失败，仍显示上次结果"
                }
            } finally {
                // 无论成功失败都复位刷新标志
                isRefreshing = false
                isSilentRefreshing = false
            }
        }
    }

    /**
     * 按日拉今日起 7 天的以日定运总分，汇成趋势序列（获取失败的天跳过）。
     * 今日直接用刚拿到的 today；其余日期优先读持久化缓存，未命中再请求并写入缓存。
     * 可用数据不足 4 天或获取失败时 weekTrend 置 null。
     * appCtx 为空时不读写缓存。
     */
    private suspend fun loadWeekTrend(
        appCtx: Context?,
        profile: UserProfile,
        today: FortuneAnalysisData,
    ) {
        // One try wraps the whole loop, so an exception on any day discards every point and
        // produces an empty list, which becomes null below.
        val trend = try {
            withContext(Dispatchers.IO) {
                (0..6).mapNotNull { offset ->
                    val day = LocalDate.now().plusDays(offset.toLong())
                    val key = day.format(DateTimeFormatter.ISO_LOCAL_DATE)
                    val data = when {
                        // 今日复用刚拿到的结果，不重复请求
                        offset == 0 -> today
                        else -> (appCtx?.let { loadCachedFortune(it, profile, key) })
                            ?: requestFortune(profile, targetDate = key)?.also { fetched ->
                                if (appCtx != null) saveCachedFortune(appCtx, profile, key, fetched)
                            }
                    }
                    // Days with no data or no overallScore are dropped by mapNotNull instead of
                    // being stored as gaps.
                    data?.overallScore?.let { DayTrendPoint(day, it) }
                }
            }
        } catch (e: Exception) {
            AppLogger.d("Week trend fetch skipped: ${e.message}")
            emptyList()
        }
        // For example, if 3 of the 7 days return nothing, 4 points remain and are kept; if 4 days
        // fail, only 3 remain and weekTrend becomes null.
        weekTrend = if (trend.size >= 4) trend else null
    }

    // ── 持久化缓存（格式为 FortuneAnalysisData JSON）──

    private fun cachePrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE)

    private fun cacheKey(profile: UserProfile, date: String): String {
        // "unset" appears only for a null birth date; the fetch path rejects that case before any
        // cache access.
        val birth = profile.birthDate?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: "unset"
        val time = profile.birthTimeOrNoon.format(DateTimeFormatter.ofPattern("HH:mm"))
        val gender = profile.gender.uppercase()
        // The date must stay as the last underscore-separated segment, because pruning reads it
        // with substringAfterLast('_').
        return "fortune_${birth}_${time}_${gender}_$date"
    }

    /** 读取缓存；解析失败时当未命中处理。 */
    private fun loadCachedFortune(context: Context, profile: UserProfile, date: String): FortuneAnalysisData? {
        return try {
            // A missing key returns null and counts as a cache miss.
            val json = cachePrefs(context).getString(cacheKey(profile, date), null)
            // Exceptions from malformed JSON are caught below and treated as a miss, so a corrupt
            // entry leads to a fresh request.
            if (json != null) gson.fromJson(json, FortuneAnalysisData::class.java) else null
        } catch (e: Exception) {
            null
        }
    }

    /** 写入缓存，并顺手删掉日期早于昨天的旧档。 */
    private fun saveCachedFortune(context: Context, profile: UserProfile, date: String, data: FortuneAnalysisData) {
        try {
            val prefs = cachePrefs(context)
            // Stored dates are today or later, so pruning never removes the entry that was just
            // put.
            val editor = prefs.edit().putString(cacheKey(profile, date), gson.toJson(data))
            val yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE)
            // Plain string comparison works because ISO yyyy-MM-dd strings have fixed width and
            // sort in date order; entries for yesterday and later are kept.
            prefs.all.keys
                .filter { it.startsWith("fortune_") && it.substringAfterLast('_') < yesterday }
                .forEach { editor.remove(it) }
            // apply() commits in the background, and a failure only skips caching.
            editor.apply()
        } catch (e: Exception) {
            AppLogger.d("Fortune cache save skipped: ${e.message}")
        }
    }

    /**
     * 同步发一次以日定运请求；无出生日期、HTTP 失败或返回内容异常时为 null。
     */
    private fun requestFortune(profile: UserProfile, targetDate: String?): FortuneAnalysisData? {
        // Returning null for a missing birth date avoids sending a request with no birth date.
        val birth = profile.birthDate ?: return null
        val payload = FortuneAnalysisRequest(
            birthDate = birth.format(DateTimeFormatter.ISO_LOCAL_DATE),
            birthTime = profile.birthTimeOrNoon.format(DateTimeFormatter.ofPattern("HH:mm")),
            gender = profile.gender.uppercase(),
            targetDate = targetDate,
        )
        val requestBody = gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/bazi/fortune-analysis").post(requestBody).build()

        // execute() blocks the current thread, so callers run this on Dispatchers.IO; use closes
        // the response on every return path.
        NetworkClient.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string()
            // Any non-2xx status yields null, whatever the body contains.
            if (!response.isSuccessful) {
                AppLogger.d("Fortune fetch failed: HTTP ${response.code}")
                return null
            }
            // An empty body makes fromJson return null, which the next check treats as a bad
            // payload.
            val apiResponse = gson.fromJson(responseBody, FortuneAnalysisResponse::class.java)
            // Success needs HTTP 2xx, an envelope code of 200 and non-null data.
            if (apiResponse != null && apiResponse.code == 200 && apiResponse.data != null) {
                return apiResponse.data
            } else {
                AppLogger.d("Fortune fetch bad payload: code=${apiResponse?.code} msg=${apiResponse?.message}")
                return null
            }
        }
    }
}
