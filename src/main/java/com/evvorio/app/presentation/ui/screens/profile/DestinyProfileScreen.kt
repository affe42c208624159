/*
 * Shows a destiny portrait for the locally saved birth profile. A LaunchedEffect keyed on a cache
 * key and a retry counter runs loadDestinyProfile on IO, handing it the state holders for the data
 * and for the loading and failure flags. The body picks one of four states in a fixed priority.
 * DestinyProfileContent draws a summary card and one chip per dimension present in the response,
 * and DimensionPanel draws the selected dimension with a collapsible summary.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.DestinyDimension
import com.evvorio.app.data.DestinyProfileData
import com.evvorio.app.data.InnerWorldDimension
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkChip
import com.evvorio.app.presentation.ui.components.InkDisclaimer
import com.evvorio.app.presentation.ui.components.InkErrorState
import com.evvorio.app.presentation.ui.components.InkLoadingState
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 命格画像页面：用本地保存的出生信息请求命格画像（先显示本地缓存），
 * 按维度分页展示性格、事业、情感与内心世界，失败时可重试。
 *
 * @param onBack 返回按钮回调
 */
@Composable
fun DestinyProfileScreen(onBack: () -> Unit = DestinyProfileScreenEmptyAction) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val profile = remember { UserProfileManager.loadProfile(context) }
    val birthDate = profile?.birthDate
    // A missing time falls back to noon and a missing gender to MALE. Both defaults go into the
    // cache key and the request, so they match a profile that actually entered noon and male.
    val birthTime = profile?.birthTime ?: LocalTime.of(12, 0)
    val gender = profile?.genderType ?: Gender.MALE
    // 真太阳时地点：仅在省市已确认时随请求发送
    val correctionLocation = remember {
        // An unconfirmed location gives null, which sends no location and adds an empty segment to
        // the cache key.
        profile?.takeIf { it.locationConfirmed }?.let { TrueSolarTimeManager.normalizeLocation(it.province, it.city) }
    }
    // One cache entry per birth input, so a changed profile never shows another chart's portrait.
    val cacheKey = "destiny_profile_${birthDate}_${birthTime}_${gender.name}_${correctionLocation.orEmpty()}"

    val destinyProfile = remember { mutableStateOf<DestinyProfileData?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val fetchFailed = remember { mutableStateOf(false) }
    val retryTick = remember { mutableIntStateOf(0) }

    // Restarts when the birth input changes the key or when retryTick changes. With no birth date,
    // no load runs.
    LaunchedEffect(cacheKey, retryTick.intValue) {
        if (birthDate != null) {
            withContext(Dispatchers.IO) {
                loadDestinyProfile(
                    context, birthDate, birthTime, gender, correctionLocation,
                    destinyProfile, cacheKey, isLoading, fetchFailed,
                )
            }
        }
        // Set after the load returns, and also when there is no birth date, so the body does not
        // stay on the loading branch.
        isLoading.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { DestinyProfileTitle(colors) },
                navigationIcon = { DestinyProfileBackButton(onBack, colors) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = InkWashTheme.dimensions.screenPadding),
        ) {
            val data = destinyProfile.value
            // Order matters here. A missing birth date comes first. Present data is shown even
            // while a retry is loading or after a failure. If there is no data and both flags are
            // false, nothing is drawn.
            when {
                birthDate == null -> {
                    Spacer(Modifier.height(80.dp))
                    Text("请先完善出生信息", color = colors.paperWeathered, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(16.dp))
                    InkButtonSecondary(text = "返回设置", onClick = onBack)
                }
                data != null -> DestinyProfileContent(data)
                isLoading.value -> InkLoadingState("命格画像推演中…")
                // retryTick is a key of the LaunchedEffect above, so changing it restarts the
                // load.
                fetchFailed.value -> InkErrorState(
                    message = "命格画像加载失败",
                    onRetry = RetryProfileAction(isLoading, fetchFailed, retryTick),
                )
            }
        }
    }
}

/** 命格摘要与维度分页 */
@Composable
private fun DestinyProfileContent(data: DestinyProfileData) {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        // Null parts are dropped, so a day master of 甲 with element 木 gives "甲 · 木". If both are
        // null, the title falls back to 命格.
        Text(
            text = listOfNotNull(data.dayMaster, data.dayMasterElement).joinToString(" · ").ifEmpty { "命格" },
            color = colors.bronze,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(6.dp))
        // The quality in brackets is added only when a pattern name exists. Each null field
        // removes its own line.
        listOfNotNull(
            data.patternName?.let { "格局：$it" + (data.patternQuality?.let { q -> "（$q）" } ?: "") },
            data.dayMasterStrength?.let { "日主：$it" },
            data.dominantTenGod?.let { "主导十神：$it" },
        ).forEach { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodyMedium) }
        // A null or empty distribution is skipped. A null god renders as an empty string and a
        // null count as 0, giving text like 正官×2  偏财×1.
        data.tenGodDistribution?.takeIf { it.isNotEmpty() }?.let { items ->
            Spacer(Modifier.height(6.dp))
            Text(
                items.joinToString("  ") { "${it.tenGod.orEmpty()}×${it.count ?: 0}" },
                color = colors.paperWeathered,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    Spacer(Modifier.height(16.dp))

    // Tabs only for the dimensions present in the response.
    val tabs = listOfNotNull(
        data.personality?.let { "性格" to it },
        data.career?.let { "事业" to it },
        data.emotion?.let { "情感" to it },
        data.innerWorld?.let { "内心" to it },
    )
    // The early return also skips InkDisclaimer, so a response with no dimensions shows only the
    // summary card.
    if (tabs.isEmpty()) return
    // selected is not tied to the data, so it survives a data change. The coerceIn below clamps it
    // when there are fewer tabs, for example index 3 with two tabs shows index 1.
    var selected by remember { mutableIntStateOf(0) }
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        tabs.forEachIndexed { index, (label, _) ->
            InkChip(text = label, selected = index == selected, onClick = { selected = index })
        }
    }
    Spacer(Modifier.height(12.dp))
    // A dimension is either a DestinyDimension or an InnerWorldDimension. Each is flattened into a
    // title, a summary and subtitle-content pairs, so DimensionPanel stays type-agnostic.
    when (val dimension = tabs[selected.coerceIn(tabs.indices)].second) {
        is DestinyDimension -> DimensionPanel(dimension.title, dimension.summary, dimension.details.orEmpty().map { it.subtitle to it.content })
        is InnerWorldDimension -> DimensionPanel(
            dimension.title,
            dimension.summary,
            listOf("和谐 ${dimension.harmonyCount ?: 0} · 冲突 ${dimension.conflictCount ?: 0}" to null) +
                dimension.interactions.orEmpty().map {
                    // A first row shows the harmony and conflict counts, defaulting to 0, with no
                    // content. Each interaction then joins its non-null name, pillars and nature
                    // with spaces as the subtitle, and uses its insight as the content.
                    listOfNotNull(it.name, it.pillars, it.nature).joinToString(" ") to it.insight
                },
        )
    }
    InkDisclaimer()
}

/** 单个维度：标题、可展开的摘要与条目 */
@Composable
private fun DimensionPanel(title: String?, summary: String?, items: List<Pair<String?, String?>>) {
    val colors = InkWashTheme.colors
    // Collapsed by default; the toggle shows only when the collapsed summary overflows.
    val expanded = remember(title, summary) { mutableStateOf(false) }
    val overflowed = remember(title, summary) { mutableStateOf(false) }
    InkCard(modifier = Modifier.fillMaxWidth()) {
        title?.let {
            Text(it, color = colors.paperNew, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
        }
        summary?.let {
            Text(
                text = it,
                color = colors.paperAged,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = if (expanded.value) Int.MAX_VALUE else 4,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = DimensionTabOverflowListener(expanded, overflowed),
            )
            // The toggle also shows while expanded, because expanded text no longer overflows and
            // the collapse link would otherwise disappear.
            if (overflowed.value || expanded.value) {
                Text(
                    text = if (expanded.value) "收起" else "展开",
                    color = colors.cinnabar,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(top = 4.dp).clickable(onClick = ExpandedToggleAction(expanded)),
                )
            }
        }
        // A 10 dp spacer is added for every item, even one whose subtitle is blank and whose
        // content is null.
        items.forEach { (subtitle, content) ->
            Spacer(Modifier.height(10.dp))
            // Blank or null subtitles are skipped, and null content is skipped as well.
            subtitle?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = colors.bronze, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            }
            content?.let { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
