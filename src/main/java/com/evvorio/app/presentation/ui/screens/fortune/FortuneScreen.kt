/*
 * Builds the daily fortune screen from a saved profile that has birth info. Once per entry it asks
 * FortuneViewModel for the analysis and CelestialApiService for the daily sign, then renders a top
 * bar, a band navigation row and a LazyColumn filled by FortuneScreenListBuilder.
 * fortuneResultItems emits keyed items in the order that fortuneResultKeys lists them. That key
 * list is handed to the band scroll handler, so the two functions must change together. Remembered
 * MutableStates for the sign, the expanded category, the scoring dialog, the sharing flag and the
 * reward event are passed down and written by callbacks. shareFortune keeps a second share from
 * starting while one is still running.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvorio.app.data.CelestialApiService
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.FortuneAnalysisData
import com.evvorio.app.presentation.ui.components.InkBackground
import com.evvorio.app.presentation.ui.components.InkButton
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkRewardOverlay
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.components.RewardCelebration
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 今日运势页：以日定运结果（含昨日对比与 7 天趋势）、分项运势、择时与指引、朔望宜忌、星象入口；
 * 无档案时引导去「我的」填写。
 */
@Composable
fun FortuneScreen(
    onBack: () -> Unit,
    onProfileClick: () -> Unit,
    onWenshiWithPrefill: (String) -> Unit,
    onViewAsterism: () -> Unit,
) {
    val context = LocalContext.current
    // Null when the context is not an Activity; shareFortune then returns at once, so sharing does
    // nothing.
    val activity = context as? Activity
    val inkColors = InkWashTheme.colors
    val viewModel: FortuneViewModel = viewModel()
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Only a profile with a birth date can be read; the profile page writes it.
    val userProfile = remember { UserProfileManager.loadProfile(context)?.takeIf { it.hasBirthInfo } }
    val xiuSign = remember { mutableStateOf<CelestialSignResponse?>(null) }
    // -1 means no category is expanded. Any other value is an index into the filtered list that
    // fortuneCategories returns.
    val expandedCategoryIndex = remember { mutableIntStateOf(-1) }
    val showScoringExplanation = remember { mutableStateOf(false) }
    val isSharing = remember { mutableStateOf(false) }
    val shareFortunePointsEvent = remember { mutableStateOf<PointsEarnedEvent?>(null) }

    // The key is the remembered profile, so this runs once while the screen stays in composition.
    // With no profile nothing is fetched and the empty-profile item is left to the list builder.
    LaunchedEffect(userProfile) {
        if (userProfile == null) return@LaunchedEffect
        viewModel.fetchFortuneAnalysis(userProfile, context)
        // 当日值宿签，供星象入口显示
        withContext(Dispatchers.IO) {
            // The time is zero-padded to seconds, so 7:05 becomes "07:05:00". The callback writes
            // the sign through scope.launch, so the state is set from the composition's scope and
            // not directly on the thread that invokes the callback.
            CelestialApiService.getDailySign(
                birthDate = userProfile.birthDate?.toString(),
                birthTime = "%02d:%02d:00".format(userProfile.birthTimeOrNoon.hour, userProfile.birthTimeOrNoon.minute),
                gender = userProfile.genderType.name,
                callback = { sign -> scope.launch { xiuSign.value = sign } }
            )
        }
    }
    // Keyed on the message itself, so each new message value restarts the effect. A null message
    // shows nothing.
    LaunchedEffect(viewModel.refreshFailedMessage) {
        viewModel.refreshFailedMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeRefreshFailed()
        }
    }

    val fortuneResult = viewModel.fortuneResult
    // With a week trend, a moon insert and all four categories, this gives 12 keys: overview,
    // week-trend, timing, moon-wellness, the category anchor, category-0 to category-3, guidance,
    // asterism-entry and footer. With no result it is just ["footer"].
    val listKeys = fortuneResultKeys(fortuneResult, viewModel.weekTrend) + "footer"
    val onBandClick = rememberFortuneBandScrollHandler(listKeys, scope, listState)
    // Rebuilt on every recomposition, so it always carries the current result, error and state
    // holders.
    val builder = FortuneScreenListBuilder(
        userProfile = userProfile,
        fetchError = viewModel.fetchError,
        fortuneResult = fortuneResult,
        viewModel = viewModel,
        inkColors = inkColors,
        onNavigateToWenshi = onWenshiWithPrefill,
        onNavigateToAsterism = onViewAsterism,
        onNavigateToProfile = rememberFortuneNavigateToProfile(onProfileClick),
        context = context,
        xiuSign = xiuSign,
        expandedCategoryIndex = expandedCategoryIndex,
        showScoringExplanation = showScoringExplanation,
        listKeys = listKeys,
        scope = scope,
        listState = listState,
        activity = activity,
        isSharing = isSharing,
        shareFortunePointsEvent = shareFortunePointsEvent
    )

    InkBackground {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                FortuneBackButton(onNavigateBack = onBack, inkColors = inkColors)
                Text(
                    text = "今日运势",
                    color = inkColors.paperNew,
                    fontSize = FortuneTextSize.screenTitle,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
                Spacer(Modifier.weight(1f))
                FortuneTopBarActions(
                    userProfile = userProfile,
                    isFetching = viewModel.isFetching,
                    viewModel = viewModel,
                    fortuneResult = fortuneResult,
                    context = context,
                    inkColors = inkColors,
                    activity = activity,
                    scope = scope,
                    isSharing = isSharing,
                    shareFortunePointsEvent = shareFortunePointsEvent
                )
            }
            // The band row needs a result to scroll within, so it is hidden while there is no
            // profile, while loading and on error.
            if (userProfile != null && fortuneResult != null) {
                // 分带导航：点击滚到对应锚点
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    FortuneBand.entries.forEach { band ->
                        Text(
                            text = band.label,
                            color = inkColors.paperAged,
                            fontSize = 13.sp,
                            fontFamily = inkKaiFamily,
                            modifier = Modifier
                                .background(inkColors.inkDense, RoundedCornerShape(12.dp))
                                .clickable { onBandClick(band) }
                                .padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                    }
                }
            }
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)
            ) {
                // The builder writes its items straight into this LazyColumn's scope.
                builder(this)
            }
        }
    }

    // Both dismissing the dialog and pressing its button clear the same flag that the overview
    // card's info icon toggles.
    if (showScoringExplanation.value) {
        AlertDialog(
            onDismissRequest = { showScoringExplanation.value = false },
            confirmButton = {
                TextButton(onClick = { showScoringExplanation.value = false }) { Text("知道了") }
            },
            title = { Text("评分说明", fontFamily = inkKaiFamily) },
            text = {
                Text(
                    "总分综合大运、流年、流月、流日四层对日主的生扶克泄，满分 100；" +
                        "分项运势各自按事业、财运、感情、健康相关十神计分。",
                    fontFamily = inkKaiFamily
                )
            }
        )
    }

    // A null event passes a null celebration, and the overlay's dismiss clears the event so the
    // same points are not celebrated twice.
    val pointsEvent = shareFortunePointsEvent.value
    InkRewardOverlay(
        celebration = pointsEvent?.let {
            RewardCelebration(title = "分享成功", points = it.points, sealChar = "享", trigger = it.trigger)
        },
        onDismiss = { shareFortunePointsEvent.value = null }
    )
}

/** 无档案：提示去「我的」填写出生信息。 */
@Composable
internal fun FortuneEmptyProfileItem(
    inkColors: InkWashColors,
    onNavigateToProfile: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "尚未填写出生信息",
            color = inkColors.paperNew,
            fontSize = 18.sp,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "以日定运需要您的生辰八字",
            color = inkColors.paperWeathered,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(20.dp))
        InkButton(text = "去填写", onClick = onNavigateToProfile)
    }
}

/** 拉取失败：显示原因与重试。 */
@Composable
internal fun FortuneErrorItem(
    fetchError: String,
    inkColors: InkWashColors,
    userProfile: UserProfile,
    viewModel: FortuneViewModel,
    context: Context,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = fetchError, color = inkColors.cinnabar, fontSize = 14.sp, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(16.dp))
        // force = true asks for a fresh fetch on retry instead of whatever the view model already
        // holds.
        InkButtonSecondary("重试", onClick = { viewModel.fetchFortuneAnalysis(userProfile, context, force = true) })
    }
}

/** 首次拉取中。 */
@Composable
internal fun FortuneLoadingContent(inkColors: InkWashColors) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 64.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = inkColors.bronze, strokeWidth = 2.dp)
        Spacer(Modifier.height(12.dp))
        Text("推演今日运势…", color = inkColors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
    }
}

/**
 * 生成运势分享卡并调起系统分享；分享面板弹出后确认分享领取积分，积分大于 0 时发出浮标事件。
 */
internal fun shareFortune(
    result: FortuneAnalysisData,
    activity: Activity?,
    scope: CoroutineScope,
    isSharingState: MutableState<Boolean>,
    profile: UserProfile?,
    context: Context,
    shareFortunePointsEvent: MutableState<PointsEarnedEvent?>,
) {
    // Without an Activity there is nothing to start the chooser from. The flag drops repeated taps
    // while a share is in progress.
    if (activity == null || isSharingState.value) return
    // Set before launching, so a second tap that arrives before the coroutine starts still sees
    // true.
    isSharingState.value = true
    scope.launch {
        try {
            val uri = captureFortuneShareCard(activity, FortuneShareCardData.from(result, profile?.name))
            // When the card cannot be captured, the function shows a toast and returns early. The
            // finally block still clears the sharing flag.
            if (uri == null) {
                Toast.makeText(context, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The image is sent as a stream extra with a PNG MIME type.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "image/png"
                // Lets the app that receives the share read the content URI without holding its
                // own permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // startActivity does not wait for the user to pick a target, so the award request
            // below runs as soon as the chooser is launched.
            activity.startActivity(Intent.createChooser(shareIntent, "分享今日运势"))
            // The award call runs on the IO dispatcher. Its result is read back on the launching
            // scope, where the state write is made.
            val award = withContext(Dispatchers.IO) { ShareFortuneAward(context).award() }
            // Only a successful award with positive points raises the reward overlay; for example,
            // a success with 0 points shows nothing.
            if (award.success && award.points > 0) {
                shareFortunePointsEvent.value = PointsEarnedEvent(award.points)
            }
        } finally {
            // Runs after success, early return or exception alike, so the share button never stays
            // locked.
            isSharingState.value = false
        }
    }
}

/** 结果态各条目的 key，顺序与 [fortuneResultItems] 写入的顺序一致。 */
private fun fortuneResultKeys(data: FortuneAnalysisData?, weekTrend: List<DayTrendPoint>?): List<String> {
    // With no result there are no result items, so only the caller's "footer" key remains.
    if (data == null) return emptyList()
    return buildList {
        add(FortuneBand.OVERVIEW.anchorKey)
        // This condition must match the one in fortuneResultItems; otherwise the band scroll
        // targets would point at the wrong items.
        if (weekTrend != null) add("week-trend")
        add(FortuneBand.TIMING.anchorKey)
        // The insert is computed again here and again in fortuneResultItems. Both calls must agree
        // for the keys to line up with the items.
        if (currentMoonWellnessInsert() != null) add("moon-wellness")
        add(FortuneBand.CATEGORY.anchorKey)
        // Colors are not needed just to count the categories, so null is passed. Only the indices
        // are used: career and love alone give category-0 and category-1.
        fortuneCategories(data, null).indices.forEach { add("category-$it") }
        add(FortuneBand.GUIDANCE.anchorKey)
        add("asterism-entry")
    }
}

/** 四个分项（有评分者），顺序固定：事业、财运、感情、健康。 */
private fun fortuneCategories(data: FortuneAnalysisData, colors: InkWashColors?): List<FortuneCategoryDef> = listOfNotNull(
    data.careerFortune?.let { FortuneCategoryDef("事业", it, colors?.bronze ?: androidx.compose.ui.graphics.Color.Unspecified, InkIcons.work, "30%") },
    data.wealthFortune?.let { FortuneCategoryDef("财运", it, colors?.starGold ?: androidx.compose.ui.graphics.Color.Unspecified, InkIcons.money, "30%") },
    data.loveFortune?.let { FortuneCategoryDef("感情", it, colors?.cinnabar ?: androidx.compose.ui.graphics.Color.Unspecified, InkIcons.favorite, "20%") },
    data.healthFortune?.let { FortuneCategoryDef("健康", it, colors?.success ?: androidx.compose.ui.graphics.Color.Unspecified, InkIcons.health, "20%") },
)

/**
 * 结果态列表：总览（总分、昨日对比、语录、概述）、7 天趋势、择时（宜忌、吉时、日神煞）、朔望宜忌、
 * 分项运势（可展开、可问事）、指引与方位、星象入口。
 */
internal fun fortuneResultItems(
    lazyColumn: LazyListScope,
    data: FortuneAnalysisData,
    yesterdayScore: Int?,
    weekTrend: List<DayTrendPoint>?,
    xiuSign: CelestialSignResponse?,
    inkColors: InkWashColors,
    expandedCategoryIndex: Int,
    onExpandedCategoryChange: (Int) -> Unit,
    onScoringExplanationToggle: () -> Unit,
    onNavigateToWenshi: (String) -> Unit,
    onNavigateToAsterism: () -> Unit,
    onScrollToSection: (String) -> Unit,
    onShareClick: () -> Unit,
) {
    // The overview item's key is the OVERVIEW anchor, the same key fortuneResultKeys puts first.
    lazyColumn.item(key = FortuneBand.OVERVIEW.anchorKey) {
        FortuneOverviewCard(data, yesterdayScore, inkColors, onScoringExplanationToggle, onNavigateToWenshi, onShareClick)
    }
    if (weekTrend != null) {
        lazyColumn.item(key = "week-trend") {
            FortuneSection("七日走势", inkColors) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Points are spread evenly across the row, one column per day, with the score
                    // above the date label.
                    weekTrend.forEach { point ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("${point.score}", color = inkColors.paperNew, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text(DayOfMonthLabel(point), color = inkColors.paperWeathered, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
    lazyColumn.item(key = FortuneBand.TIMING.anchorKey) {
        FortuneSection("今日择时", inkColors) {
            // A non-empty list joins its non-null activities with "、". A null or empty list falls
            // back to favorableEmptyNote, which is also told whether any unfavorable items exist.
            // A non-empty list whose activities are all null still takes the first branch and
            // shows empty text.
            data.todayFavorable?.takeIf { it.isNotEmpty() }?.let { list ->
                FortuneLine("宜", list.mapNotNull { it.activity }.joinToString("、"), inkColors.success, inkColors)
            } ?: FortuneLine("宜", FortuneViewModel.favorableEmptyNote(data.favorableNote, !data.todayUnfavorable.isNullOrEmpty()), inkColors.success, inkColors)
            // Unlike the favorable line, an empty or null unfavorable list shows no line at all.
            data.todayUnfavorable?.takeIf { it.isNotEmpty() }?.let { list ->
                FortuneLine("忌", list.mapNotNull { it.activity }.joinToString("、"), inkColors.cinnabar, inkColors)
            }
            data.hourlyFortune?.bestHour?.let { FortuneLine("吉时", it, inkColors.bronze, inkColors) }
            // Missing parts are dropped before joining, so only a stem-branch and huangDao give "X
            // · Y". When all three are null the joined text is blank and the line is skipped.
            data.dailyShenSha?.let { sha ->
                val day = listOfNotNull(sha.dayStemBranch, sha.jianChu, sha.huangDao).joinToString(" · ")
                if (day.isNotBlank()) FortuneLine("日辰", day, inkColors.info, inkColors)
            }
        }
    }
    currentMoonWellnessInsert()?.let { insert ->
        lazyColumn.item(key = "moon-wellness") {
            Column(Modifier.padding(vertical = 12.dp)) { MoonWellnessInsertSection(insert, inkColors) }
        }
    }
    // This heading carries the CATEGORY anchor key so a band tap scrolls to it; the rows follow as
    // separate items.
    lazyColumn.item(key = FortuneBand.CATEGORY.anchorKey) {
        Text(
            "分项运势",
            color = inkColors.paperNew,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily,
            modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
        )
    }
    // Categories without a score are filtered out first, so the index is the position in the
    // filtered list. With no wealth score, love becomes category-1.
    fortuneCategories(data, inkColors).forEachIndexed { index, def ->
        lazyColumn.item(key = "category-$index") {
            FortuneCategoryRow(
                def = def,
                expanded = expandedCategoryIndex == index,
                inkColors = inkColors,
                onToggle = CategoryToggleAction({ i -> onExpandedCategoryChange(if (expandedCategoryIndex == i) -1 else i) }, index),
                onAsk = AskAboutCategory(def, onNavigateToWenshi)
            )
        }
    }
    // The overall level chooses the guidance text. Highlights and the favorable and avoid
    // directions are added only when present.
    lazyColumn.item(key = FortuneBand.GUIDANCE.anchorKey) {
        FortuneSection("今日指引", inkColors) {
            Text(FortuneViewModel.guidanceText(data.overallLevel), color = inkColors.bronze, fontSize = 15.sp, fontFamily = inkKaiFamily)
            data.highlights?.forEach { Text("· $it", color = inkColors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily) }
            data.luckyDirection?.todayFavorableDirection?.let { FortuneLine("吉方", it, inkColors.success, inkColors) }
            data.luckyDirection?.todayAvoidDirection?.let { FortuneLine("避方", it, inkColors.cinnabar, inkColors) }
            // The clickable modifier comes before the padding, so the 8 dp gap above the label is
            // part of the tap target.
            Text(
                "回到总览",
                color = inkColors.paperWeathered,
                fontSize = 12.sp,
                modifier = Modifier.clickable { onScrollToSection(FortuneBand.OVERVIEW.anchorKey) }.padding(top = 8.dp)
            )
        }
    }
    lazyColumn.item(key = "asterism-entry") {
        FortuneSection("今日星象", inkColors) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onNavigateToAsterism).padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Until the daily sign callback fills xiuSign, a fixed generic label is shown.
                Text(
                    text = xiuSign?.let { "值日 ${it.xiuFullName} · ${it.headline}" } ?: "二十八宿 · 四象星图",
                    color = inkColors.paperAged,
                    fontSize = 14.sp,
                    fontFamily = inkKaiFamily,
                    modifier = Modifier.weight(1f)
                )
                Text("观星 ›", color = inkColors.info, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
        }
    }
}

/**
 * The label has no zero padding: 5 March becomes "3/5".
 */
private fun DayOfMonthLabel(point: DayTrendPoint): String = "${point.date.monthValue}/${point.date.dayOfMonth}"

/** 总览卡：总分、等级、昨日对比、语录、可展开的概述、问事与分享。 */
@Composable
private fun FortuneOverviewCard(
    data: FortuneAnalysisData,
    yesterdayScore: Int?,
    inkColors: InkWashColors,
    onScoringExplanationToggle: () -> Unit,
    onNavigateToWenshi: (String) -> Unit,
    onShareClick: () -> Unit,
) {
    // Both flags are remembered inside the card, so they reset when the overview item leaves
    // composition.
    val summaryExpanded = remember { mutableStateOf(false) }
    val summaryOverflowed = remember { mutableStateOf(false) }
    // Rotates the chevron from 0 to 180 degrees as the summary expands, and back when it
    // collapses.
    val summaryChevron = animateFloatAsState(if (summaryExpanded.value) 180f else 0f, label = "summaryChevron")
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = data.overallScore?.toString() ?: "—",
                color = inkColors.bronze,
                fontSize = FortuneTextSize.overallScore,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.width(12.dp))
            Text(data.overallLevel ?: "", color = inkColors.paperNew, fontSize = 20.sp, fontFamily = inkKaiFamily)
            Spacer(Modifier.width(6.dp))
            Box(Modifier.clickable(onClick = onScoringExplanationToggle)) { ScoreInfoIcon(inkColors).Content() }
            Spacer(Modifier.weight(1f))
            // The comparison is shown only when both scores exist. For example, 72 today against
            // 80 yesterday gives "较昨日 -8" in cinnabar, while equal scores give "+0" in the success
            // color.
            if (yesterdayScore != null && data.overallScore != null) {
                val diff = data.overallScore - yesterdayScore
                Text(
                    text = "较昨日 ${if (diff >= 0) "+" else ""}$diff",
                    color = if (diff >= 0) inkColors.success else inkColors.cinnabar,
                    fontSize = 12.sp
                )
            }
        }
        // A blank or null quote adds neither the text nor its spacer.
        data.fortuneQuote?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(8.dp))
            Text("「$it」", color = inkColors.paperAged, fontSize = FortuneTextSize.quoteMark, fontFamily = inkKaiFamily)
        }
        data.summary?.takeIf { it.isNotBlank() }?.let { summary ->
            Spacer(Modifier.height(8.dp))
            // Collapsed, the summary is cut to 3 lines. The layout listener receives both flags so
            // it can record whether the text overflowed.
            Text(
                text = summary,
                color = inkColors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                maxLines = if (summaryExpanded.value) Int.MAX_VALUE else 3,
                onTextLayout = SummaryTextLayoutListener(summaryExpanded, summaryOverflowed)
            )
            // The chevron is shown while the text overflows, and also whenever the summary is
            // expanded, so there is always a way to collapse it.
            if (summaryOverflowed.value || summaryExpanded.value) {
                Icon(
                    painter = painterResource(InkIcons.chevronRight),
                    contentDescription = if (summaryExpanded.value) "收起" else "展开",
                    tint = inkColors.paperWeathered,
                    modifier = Modifier
                        .size(16.dp)
                        .graphicsLayer(SummaryChevronRotation(summaryChevron))
                        .clickable(onClick = SummaryToggle(summaryExpanded))
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both buttons get wrapper objects instead of lambdas. The ask action is built from
            // the full analysis data.
            InkButtonSecondary("问事", onClick = AskOverallLevel(onNavigateToWenshi, data))
            InkButtonSecondary("分享", onClick = ShareAction(onShareClick))
        }
    }
}

/** 一个分项：名称、分数与等级；展开后显示四层分数、因素与「问事」。 */
@Composable
private fun FortuneCategoryRow(
    def: FortuneCategoryDef,
    expanded: Boolean,
    inkColors: InkWashColors,
    onToggle: () -> Unit,
    onAsk: () -> Unit,
) {
    val fortune = def.fortune
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(inkColors.inkDense, RoundedCornerShape(6.dp))
            .padding(12.dp)
    ) {
        // Only the header row toggles expansion. Taps on the expanded details do not collapse the
        // row.
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
            Icon(painterResource(def.icon), contentDescription = null, tint = def.color, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(def.name, color = inkColors.paperNew, fontSize = 15.sp, fontFamily = inkKaiFamily)
            Text(" 权重 ${def.weight}", color = inkColors.paperFaded, fontSize = 11.sp)
            Spacer(Modifier.weight(1f))
            // A missing score shows "—" and a missing level shows nothing.
            Text("${fortune?.totalScore ?: "—"} ${fortune?.level ?: ""}", color = def.color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Expanding a row whose fortune is null shows nothing more, because every detail line
        // reads from it.
        if (expanded && fortune != null) {
            Spacer(Modifier.height(8.dp))
            // Each of the four layer scores falls back to "—" on its own, so a partial breakdown
            // still shows in a fixed order.
            Text(
                "大运 ${fortune.dayunScore ?: "—"} · 流年 ${fortune.liunianScore ?: "—"} · 流月 ${fortune.liuyueScore ?: "—"} · 流日 ${fortune.liuriScore ?: "—"}",
                color = inkColors.paperWeathered,
                fontSize = 12.sp
            )
            fortune.factors?.forEach { Text("· $it", color = inkColors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily) }
            Spacer(Modifier.height(8.dp))
            InkButtonSecondary("问事：${def.name}", onClick = onAsk)
        }
    }
}

/**
 * Gives every section the same vertical padding, a bold title and a 6 dp gap between child lines.
 */
@Composable
private fun FortuneSection(title: String, inkColors: InkWashColors, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = inkColors.paperNew, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        content()
    }
}

/**
 * The label takes the accent color and the text stays in paperAged. Top alignment keeps the label
 * on the first line when the text wraps.
 */
@Composable
private fun FortuneLine(label: String, text: String, accent: androidx.compose.ui.graphics.Color, inkColors: InkWashColors) {
    Row(verticalAlignment = Alignment.Top) {
        Text(label, color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        Spacer(Modifier.width(8.dp))
        Text(text, color = inkColors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
    }
}
