/*
 * Drives the home screen's daily fortune card. Login state and the saved profile are reread off
 * the main thread at start and on each resume. From them the card picks a placeholder, a login
 * prompt, a profile prompt, the sealed envelope, or the opened result. Opening stores today's date
 * in shared preferences, so the envelope stays open until the local date changes, and it starts a
 * circular reveal. Once the card is open with a usable profile, it asks for the day's analysis;
 * startFetch posts the request and writes the result, busy flag and error flag into holders the
 * card owns.
 */
package com.evvorio.app.presentation.ui.screens.home

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.FortuneAnalysisData
import com.evvorio.app.domain.model.FortuneAnalysisRequest
import com.evvorio.app.domain.model.FortuneAnalysisResponse
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.InkErrorState
import com.evvorio.app.presentation.ui.components.InkLoadingState
import com.evvorio.app.presentation.ui.components.InkScoreBadge
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.google.gson.Gson
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private const val FORTUNE_CARD_PREFS = "home_fortune_card_prefs"
private const val KEY_ENVELOPE_OPENED_DATE = "envelope_opened_date"

/** 今日的运势信封是否已开启（按本地日期记录，跨天自动重新封上）。 */
internal fun isFortuneEnvelopeOpenedToday(context: Context): Boolean =
    context.getSharedPreferences(FORTUNE_CARD_PREFS, Context.MODE_PRIVATE)
        .getString(KEY_ENVELOPE_OPENED_DATE, null) == LocalDate.now().toString()

/** 记下今日已开启信封。 */
private fun markFortuneEnvelopeOpenedToday(context: Context) {
    // apply writes in the background and returns at once, while the in-memory preferences already
    // hold the new date for the next read.
    context.getSharedPreferences(FORTUNE_CARD_PREFS, Context.MODE_PRIVATE).edit()
        .putString(KEY_ENVELOPE_OPENED_DATE, LocalDate.now().toString())
        .apply()
}

/**
 * 请求今日运势（POST /api/v1/bazi/fortune-analysis），结果写回 [fortuneResult]。
 * 未登录、资料缺出生日期或已在请求中时不发起。
 */
internal fun startFetch(
    isLoggedIn: Boolean,
    userProfile: UserProfile,
    scope: CoroutineScope,
    isFetching: MutableState<Boolean>,
    fetchError: MutableState<Boolean>,
    gson: Gson,
    httpClient: OkHttpClient,
    fortuneResult: MutableState<FortuneAnalysisData?>
) {
    val birthDate = userProfile.birthDate
    // Returning here leaves every state untouched, so a second call while a request runs is
    // dropped rather than queued.
    if (!isLoggedIn || birthDate == null || isFetching.value) return
    isFetching.value = true
    fetchError.value = false
    // The birth time comes from birthTimeOrNoon and is sent in 24-hour HH:mm form, for example
    // 08:05. The target date is today's local date in ISO form.
    val payload = FortuneAnalysisRequest(
        birthDate = birthDate.toString(),
        birthTime = userProfile.birthTimeOrNoon.format(DateTimeFormatter.ofPattern("HH:mm")),
        gender = userProfile.gender,
        targetDate = LocalDate.now().toString()
    )
    scope.launch {
        try {
            val data = withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url("${AppConfig.API_BASE_URL}/api/v1/bazi/fortune-analysis")
                    .post(gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build()
                // use closes the response. A non-2xx status skips parsing, and a 2xx body yields
                // data only when its code field is 200; any other code, or a null data field, ends
                // in the no-data path.
                httpClient.newCall(request).execute().use { response ->
                    val body = response.body?.string()
                    val resp = if (response.isSuccessful) gson.fromJson(body, FortuneAnalysisResponse::class.java) else null
                    if (resp?.code == 200) resp.data else null
                }
            }
            if (data == null) {
                failFetchOnNoData(isFetching, fetchError)
            } else {
                fortuneResult.value = data
                isFetching.value = false
            }
        } catch (e: CancellationException) {
            // The card left composition; the next one starts a fresh fetch.
            isFetching.value = false
            // This catch must stay ahead of the generic one, because a cancellation is also an
            // Exception. Rethrowing keeps the coroutine cancelled, and clearing the busy flag
            // first keeps the guard above from refusing the next fetch.
            throw e
        } catch (e: Exception) {
            // Any network or parsing failure lands here and is logged before the flags are
            // updated.
            AppLogger.e("Today fortune fetch error", e)
            failFetchOnException(isFetching, fetchError)
        }
    }
}

/**
 * 今日运程卡：未登录时引导登录，缺出生资料时引导完善命盘；否则为一封当日信封，
 * 轻触印章（或引导强制）开启后圆形揭示今日评分、分项与宜忌，点卡进入运势详情。
 */
@Composable
fun TodayFortuneCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    forceOpenEnvelope: Boolean = false,
    onEnvelopeOpened: () -> Unit = {},
    bazi: BaziChart? = null,
    onForceOpenConsumed: () -> Unit = {},
    onNavigateToLogin: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    val gson = remember { Gson() }

    // 登录状态与命盘资料：首次及每次回到前台时在 IO 线程重读
    var refreshKey by remember { mutableIntStateOf(0) }
    var isLoggedIn by remember { mutableStateOf(false) }
    var userProfile by remember { mutableStateOf<UserProfile?>(null) }
    // stateLoaded stays false until the first read finishes. Since isLoggedIn starts false,
    // without it a signed-in user would briefly see the login prompt.
    var stateLoaded by remember { mutableStateOf(false) }
    LaunchedEffect(refreshKey) {
        val (loggedIn, profile) = withContext(Dispatchers.IO) {
            TokenManager.isLoggedIn(context) to UserProfileManager.loadProfile(context)
        }
        isLoggedIn = loggedIn
        userProfile = profile
        stateLoaded = true
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer. Each resume bumps refreshKey,
    // which reruns the read above. The block must end in the disposal result, which
    // TodayFortuneCardDisposable builds from the owner and the observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshKey++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        TodayFortuneCardDisposable(lifecycleOwner, observer)
    }

    val isFetching = remember { mutableStateOf(false) }
    val fetchError = remember { mutableStateOf(false) }
    val fortuneResult = remember { mutableStateOf<FortuneAnalysisData?>(null) }
    // Read from preferences when the card first composes; a missing key gives null, which never
    // equals a date, so a first launch reads as sealed. revealProgress starts at 1 when the
    // envelope was already opened today, so the card appears fully revealed instead of replaying
    // the reveal.
    var opened by remember { mutableStateOf(isFortuneEnvelopeOpenedToday(context)) }
    val revealProgress = remember { Animatable(if (opened) 1f else 0f) }
    val profile = userProfile
    // Opening needs both a login and a birth date; without a birth date the card asks the user to
    // complete the profile instead.
    val canOpen = isLoggedIn && profile?.birthDate != null

    // Only the first call flips the flag, stores the date and starts the reveal. Every call,
    // repeated ones included, still notifies onEnvelopeOpened.
    val openEnvelope: () -> Unit = {
        if (!opened) {
            opened = true
            markFortuneEnvelopeOpenedToday(context)
            scope.launch { revealAnimation(revealProgress) }
        }
        onEnvelopeOpened()
    }
    // 首次引导的「开启天机」一步由外部强制开封
    LaunchedEffect(forceOpenEnvelope, canOpen) {
        // Keyed on canOpen too, so a force request that arrives before the profile loads waits and
        // fires once the profile becomes usable. The consumed callback runs only after the
        // envelope has actually opened.
        if (forceOpenEnvelope && canOpen) {
            openEnvelope()
            onForceOpenConsumed()
        }
    }
    // 开封后（含当日再次进入）拉取今日运势；资料变化时重新拉取
    LaunchedEffect(opened, canOpen, profile) {
        // The old result is cleared on every key change, so a changed profile never shows the
        // previous analysis. The action built here is invoked right away.
        fortuneResult.value = null
        if (opened && canOpen && profile != null) {
            TodayFortuneCardFetchAction(
                isLoggedIn, profile, scope, isFetching, fetchError, gson, NetworkClient.client, fortuneResult
            )()
        }
    }

    val result = fortuneResult.value
    // The card is clickable only once it is open and holds a result; before that onClick is null.
    InkCardOutlined(
        modifier = modifier.fillMaxWidth(),
        onClick = if (opened && result != null) onClick else null,
        borderColor = colors.cinnabar.copy(alpha = 0.25f),
    ) {
        // The branch order follows the gates: state loaded, then login, then birth date, then
        // envelope. The retry below can use profile!! because this branch is reached only when
        // canOpen holds, and canOpen needs a non-null profile.
        when {
            !stateLoaded -> Spacer(Modifier.height(96.dp))
            !isLoggedIn -> FortuneCardPrompt("登录后开启今日运势", "登录", onNavigateToLogin)
            !canOpen -> FortuneCardPrompt("完善出生信息，开启专属今日运势", "完善命盘", onNavigateToProfile)
            !opened -> FortuneEnvelope(onOpen = openEnvelope)
            else -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(CircularRevealShape(revealProgress.value))
            ) {
                when {
                    result != null -> FortuneResultContent(result, bazi)
                    fetchError.value -> InkErrorState(
                        message = "今日运势获取失败",
                        onRetry = {
                            TodayFortuneCardFetchAction(
                                isLoggedIn, profile!!, scope, isFetching, fetchError, gson, NetworkClient.client,
                                fortuneResult
                            )()
                        }
                    )
                    else -> InkLoadingState("推演今日运势…")
                }
            }
        }
    }
}

/** 未登录或缺资料时的一行提示与按钮。 */
@Composable
private fun FortuneCardPrompt(message: String, action: String, onAction: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            color = InkWashTheme.colors.paperAged,
        )
        Spacer(Modifier.height(12.dp))
        InkButtonSecondary(action, onClick = onAction)
    }
}

/** 封缄的今日信封：朱砂印章居中，轻触开启。 */
@Composable
private fun FortuneEnvelope(onOpen: () -> Unit) {
    val colors = InkWashTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Today's local date in M月d日 form, for example 3月7日.
        Text(
            text = "今日天机 · ${LocalDate.now().format(DateTimeFormatter.ofPattern("M月d日"))}",
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
            color = colors.paperNew,
        )
        Spacer(Modifier.height(12.dp))
        // The seal is the envelope's only click target, and its content description gives screen
        // readers an action label.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(colors.cinnabar.copy(alpha = 0.15f))
                .border(1.dp, colors.cinnabar.copy(alpha = 0.6f), CircleShape)
                .semantics { contentDescription = "开启今日运势" }
                .clickable(onClick = onOpen),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "启",
                style = MaterialTheme.typography.headlineSmall.copy(fontFamily = inkKaiFamily),
                fontWeight = FontWeight.Bold,
                color = colors.cinnabar,
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = "轻触印章，揭晓今日运势",
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
            color = colors.paperWeathered,
        )
    }
}

/** 开封后的今日运势：综合评分、一句断语、四项分数与今日所宜。 */
@Composable
private fun FortuneResultContent(result: FortuneAnalysisData, bazi: BaziChart?) {
    val colors = InkWashTheme.colors
    // The day master from a passed chart takes precedence over the one in the response. When
    // neither exists, the line under the quote is omitted.
    val dayMaster = bazi?.dayMaster?.chinese ?: result.dayMaster?.stem
    val categories = listOf(
        CategoryItem("事业", result.careerFortune?.totalScore, colors.bronze, InkIcons.work),
        CategoryItem("财运", result.wealthFortune?.totalScore, colors.starGold, InkIcons.money),
        CategoryItem("感情", result.loveFortune?.totalScore, colors.peachBlossom, InkIcons.favorite),
        CategoryItem("健康", result.healthFortune?.totalScore, colors.success, InkIcons.health),
    )
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A missing overall score shows as --. The heading falls back from the quote to the
            // level, and then to a fixed title.
            InkScoreBadge(score = result.overallScore?.toString() ?: "--", label = result.overallLevel, size = 56.dp)
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = result.fortuneQuote ?: result.overallLevel ?: "今日运势",
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                    fontWeight = FontWeight.Bold,
                    color = colors.paperNew,
                )
                if (dayMaster != null) {
                    Text(
                        text = "日主 $dayMaster",
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                        color = colors.paperWeathered,
                    )
                }
            }
        }
        result.summary?.let {
            Spacer(Modifier.height(10.dp))
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                color = colors.paperAged,
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            categories.forEach { item ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        painter = painterResource(item.icon),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = item.color,
                    )
                    Text(
                        text = "${item.name} ${item.score ?: "--"}",
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                        color = colors.paperAged,
                    )
                }
            }
        }
        // Entries without an activity are dropped, and the line is hidden when none remain. Two
        // activities such as 出行 and 会友 render as 宜 · 出行、会友.
        val favorable = result.todayFavorable.orEmpty().mapNotNull { it.activity }
        if (favorable.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = "宜 · " + favorable.joinToString("、"),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                color = colors.success,
            )
        }
    }
}
