/*
 * Draws the home screen header. Behind it is a sky wash and sun glow whose colours follow the time
 * of day. In front are the app title with a small seal, the date, a message button with an unread
 * dot, the year, month and day pillars, the current two-hour period name and solar-term info. One
 * LaunchedEffect refreshes the date, hour and minute state once a minute. That state drives the
 * sky palette, the BaziCalculator chart and the solar-term lookups; the remember keys rerun the
 * chart only when the date or hour changes and the solar-term lookups only when the date changes.
 * Colour changes fade over two seconds instead of jumping.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.calculation.ChineseCalendar
import com.evvorio.app.domain.utils.getCurrentSolarTerm
import com.evvorio.app.domain.utils.getSolarTermDayInfo
import com.evvorio.app.presentation.ui.components.InkTag
import com.evvorio.app.presentation.ui.components.InkTagVariant
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.delay

/**
 * unreadCount is only compared with zero, so every positive count shows the same dot and label,
 * and zero or negative shows neither. onNavigateToMessage is passed straight to the bell button's
 * onClick.
 */
@Composable
fun HomeHeader(
    modifier: Modifier = Modifier,
    onNavigateToMessage: () -> Unit = {},
    unreadCount: Int = 0,
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions

    // 每分钟刷新日期与时间，以便跨天/跨时辰时重组
    var today by remember { mutableStateOf(LocalDate.now()) }
    // Hour and minute come from the system default zone, so the header follows the device's zone
    // and not a fixed one.
    var nowHour by remember { mutableIntStateOf(LocalTime.now(ZoneId.systemDefault()).hour) }
    var nowMinute by remember { mutableIntStateOf(LocalTime.now(ZoneId.systemDefault()).minute) }
    // Keyed on Unit, the loop starts once when the header enters composition and is cancelled when
    // it leaves. It waits first because the initial values were already read above. Ticks count 60
    // s from composition, not from the top of the minute, so the shown time can trail the wall
    // clock by up to a minute.
    LaunchedEffect(Unit) {
        delay(60_000L)
        while (true) {
            // mutableStateOf compares by equality by default, so writing an equal date causes no
            // recomposition; only a day change does.
            today = LocalDate.now()
            val now = LocalTime.now(ZoneId.systemDefault())
            nowHour = now.hour
            nowMinute = now.minute
            delay(60_000L)
        }
    }
    // 按当前时刻（小时，含分钟小数）取天色
    val nowMinutes = nowHour + nowMinute / 60f
    val sky = skyPaletteFor(nowMinutes)
    // After the first frame, each change of target colour tweens over 2000 ms. The first
    // composition starts at the target without animating.
    val wash by animateColorAsState(sky.wash, animationSpec = tween(2000), label = "skyWash")
    val glow by animateColorAsState(sky.glow, animationSpec = tween(2000), label = "skyGlow")

    // 按日期与当前时辰排盘
    val chart = remember(today, nowHour) {
        BaziCalculator().calculate(today, LocalTime.of(nowHour, 0))
    }
    // Each pillar string is the stem's Chinese text followed by the branch's, and these three
    // strings feed the pillar line below.
    val yearC = chart.yearPillar.stem.chinese + chart.yearPillar.branch.chinese
    val monthC = chart.monthPillar.stem.chinese + chart.monthPillar.branch.chinese
    val dayC = chart.dayPillar.stem.chinese + chart.dayPillar.branch.chinese
    // getTimePeriodIndex must return 0 to 11. Any other value throws IndexOutOfBoundsException
    // when this list is indexed.
    val hourName = listOf(
        "子时", "丑时", "寅时", "卯时", "辰时", "巳时",
        "午时", "未时", "申时", "酉时", "戌时", "亥时",
    )[ChineseCalendar.getTimePeriodIndex(nowHour)]

    // getCurrentSolarTerm takes no date, so keying it on today only controls when it is called
    // again, which is on a day change.
    val currentSolarTerm = remember(today) { getCurrentSolarTerm() }
    // nextDays supplies both the isToday flag and the display text used in the last row.
    val nextDays = remember(today) { getSolarTermDayInfo(today) }

    // Gives a four-digit year and an unpadded month and day, each followed by its Chinese unit
    // character.
    val dateFmt = DateTimeFormatter.ofPattern("yyyy年M月d日")
    val dateStr = today.format(dateFmt)

    // Canvas comes first in the Box so it draws beneath the Column. matchParentSize sizes it to
    // the Column without adding to the Box's own measured size.
    Box(modifier = modifier.fillMaxWidth()) {
        // 天色背景：顶部晕染，右上方日晕
        Canvas(modifier = Modifier.matchParentSize()) {
            val w = size.width
            val h = size.height
            // The wash rectangle reaches the screen padding past each side and 10 dp above the
            // top, so it bleeds past the header's own bounds.
            val padPx = dimensions.screenPadding.toPx()
            val shootPx = 10.dp.toPx()
            // startY matches the rectangle's raised top. Alpha rises from 0.05 at the top to 0.16
            // at 22 % of the height and fades to transparent at the bottom, so the strongest tint
            // sits just below the top edge.
            drawRect(
                brush = Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to wash.copy(alpha = 0.05f),
                        0.22f to wash.copy(alpha = 0.16f),
                        1f to Color.Transparent,
                    ),
                    startY = -shootPx,
                    endY = h,
                ),
                topLeft = Offset(-padPx, -shootPx),
                size = androidx.compose.ui.geometry.Size(w + padPx * 2f, h + shootPx),
            )
            // The sun sits at 82 % of the width and 30 % of the height. The halo circle has the
            // same radius as its radial gradient, which ends transparent, so the halo has no hard
            // rim.
            val sunCenter = Offset(w * 0.82f, h * 0.3f)
            val sunRadius = 84.dp.toPx()
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        glow.copy(alpha = 0.42f),
                        glow.copy(alpha = 0.14f),
                        Color.Transparent,
                    ),
                    center = sunCenter,
                    radius = sunRadius,
                ),
                radius = sunRadius,
                center = sunCenter,
            )
            // A small half-alpha core is drawn last so it sits over the halo's centre.
            drawCircle(
                color = glow.copy(alpha = 0.5f),
                radius = 9.dp.toPx(),
                center = sunCenter,
            )
        }

        Column(modifier = Modifier.fillMaxWidth()) {
            // SpaceBetween pushes the title group to the start and the date and bell group to the
            // end. Bottom alignment lines up their lower edges despite the different text sizes.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "知几",
                        style = MaterialTheme.typography.displaySmall.copy(
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 6.sp
                        ),
                        color = colors.cinnabar,
                        fontFamily = inkKaiFamily
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // clip comes before background so the fill gets the rounded corners. The
                    // border reuses the same 2 dp shape so the outline matches.
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(colors.cinnabar.copy(alpha = 0.12f))
                            .border(0.5f.dp, colors.cinnabar.copy(alpha = 0.4f), RoundedCornerShape(2.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "乾",
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = colors.cinnabar,
                            fontFamily = inkKaiFamily
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = dateStr,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.inkMist,
                        fontFamily = inkKaiFamily
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The spoken label is set on the button's semantics and the icon's own
                    // description is null, so a screen reader announces the button once. The label
                    // also says when unread messages exist.
                    IconButton(
                        onClick = onNavigateToMessage,
                        modifier = Modifier.semantics {
                            contentDescription = if (unreadCount > 0) "消息，有未读消息" else "消息"
                        }
                    ) {
                        Box {
                            Icon(
                                painter = painterResource(InkIcons.notification),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = colors.inkMist
                            )
                            // The dot is aligned to the icon Box's top-end corner and then shifted
                            // 3 dp right and 2 dp up. Because offset comes before clip and
                            // background, the drawn dot moves with it.
                            if (unreadCount > 0) {
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .align(Alignment.TopEnd)
                                        .offset(x = 3.dp, y = (-2).dp)
                                        .clip(CircleShape)
                                        .background(colors.cinnabar)
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 年、月、日三柱
            val dayPillarLine = buildAnnotatedString {
                withStyle(SpanStyle(color = colors.inkMist, fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = inkKaiFamily)) {
                    append("$yearC" + "年")
                }
                // Separator spans set no font family, so they take the Text's inkKaiFamily. Their
                // bronze colour at half alpha keeps them fainter than the pillars.
                withStyle(SpanStyle(color = colors.bronze.copy(alpha = 0.5f), fontSize = 12.sp)) {
                    append(" · ")
                }
                withStyle(SpanStyle(color = colors.inkMist, fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = inkKaiFamily)) {
                    append("$monthC" + "月")
                }
                withStyle(SpanStyle(color = colors.bronze.copy(alpha = 0.5f), fontSize = 12.sp)) {
                    append(" · ")
                }
                withStyle(SpanStyle(color = colors.inkMist, fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = inkKaiFamily)) {
                    append("$dayC" + "日")
                }
            }
            Text(
                text = dayPillarLine,
                fontFamily = inkKaiFamily
            )

            Spacer(modifier = Modifier.height(6.dp))
            // 时辰与节气
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = hourName,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.paperAged,
                    fontFamily = inkKaiFamily
                )
                Text(
                    text = " · ",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.bronze.copy(alpha = 0.5f),
                    fontFamily = inkKaiFamily
                )
                // The flag comes from nextDays, while the tag's term name comes from the separate
                // currentSolarTerm lookup. Both are refreshed only on a date change.
                if (nextDays.isToday) {
                    InkTag(
                        text = "今日${currentSolarTerm.name}",
                        color = colors.cinnabar,
                        variant = InkTagVariant.Filled
                    )
                } else {
                    // On days without a term change, this shows nextDays.display as plain text in
                    // the same style as the period name.
                    Text(
                        text = nextDays.display,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.paperAged,
                        fontFamily = inkKaiFamily
                    )
                }
            }

        }
    }
}
