/*
 * Gives the 问事 screen its share features: a score-to-level mapping, the plain share text, the
 * server call that rewards a share, and the composables that draw a reading. buildShareText and
 * ShareCard both work from a ShareCardData built for the selected tab, so the text and the card
 * carry the same fields. earnShareAppPoints runs the server confirmation on the IO dispatcher and
 * writes the resulting event on the Main dispatcher, where the screen reads it.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.AuthService
import com.evvorio.app.presentation.ui.components.FortuneBadgeLevel
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The level word of a 0–100 score, as the fortune badges name it. */
internal fun fortuneLevelOf(score: Int): String = when {
    // Each threshold is an inclusive lower bound, so 80 maps to the top level and 79 to the next.
    // Scores above 100 still map to the top level, and anything below 20, negatives included, maps
    // to the lowest.
    score >= 80 -> FortuneBadgeLevel.GREAT_FORTUNE.label
    score >= 60 -> FortuneBadgeLevel.FORTUNE.label
    score >= 40 -> FortuneBadgeLevel.NEUTRAL.label
    score >= 20 -> FortuneBadgeLevel.MISFORTUNE.label
    else -> FortuneBadgeLevel.GREAT_MISFORTUNE.label
}

/** The share text of the selected result tab, built from the same data as the card. */
internal fun buildShareText(vm: WenshiViewModel): String {
    // The text is built from ShareCardData.from(vm), the same source the card uses.
    val data = ShareCardData.from(vm)
    return buildList {
        add("【知几 · 问事】")
        if (data.question.isNotBlank()) add("问：${data.question}")
        // Null parts are dropped before joining. For example, source 八字, category null, level 吉
        // and score 72 give "八字 · 吉 · 72分". If all four are null, an empty line is still added.
        add(listOfNotNull(data.source, data.category, data.level, data.score?.let { "${it}分" }).joinToString(" · "))
        data.verdict?.let { add("断：$it") }
        // Each factor pair becomes one line in label：value form, in list order.
        data.factorLines.forEach { (label, value) -> add("$label：$value") }
        data.actionAdvice?.let { add("宜：$it") }
    }.joinToString("\n")
}

/**
 * Confirms a share with the server ([AuthService.confirmShare], type "APP") and, when it earns points, raises
 * [eventState] so the screen shows them. Not logged in or already rewarded today: nothing is shown.
 */
internal fun earnShareAppPoints(
    context: Context,
    scope: CoroutineScope,
    eventState: MutableState<PointsEarnedEvent?>,
) {
    // The server call runs on the IO dispatcher so the confirmation never blocks the UI thread.
    scope.launch(Dispatchers.IO) {
        val result = AuthService.confirmShare(context, "APP")
        // A failed call, or a success worth zero points, leaves eventState untouched, so no banner
        // appears.
        if (result.success && result.points > 0) {
            // The state is written on the Main dispatcher, where Compose reads it.
            withContext(Dispatchers.Main) { eventState.value = PointsEarnedEvent(result.points) }
        }
    }
}

/** The share card: brand, question, the reading of the selected tab and the time it was asked. */
@Composable
fun ShareCard(data: ShareCardData, colors: InkWashColors, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(colors.inkHeavy)
            .padding(horizontal = 24.dp, vertical = 22.dp),
    ) {
        // The brand line always includes the source, so a null source renders as the text "null"
        // in this title.
        Text("知几 · ${data.source}问事", color = colors.cinnabar, fontSize = 22.sp, fontFamily = inkBrushFamily)
        // A blank question drops the 问 line and the spacer above it.
        if (data.question.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text("问：${data.question}", color = colors.paperAged, fontSize = 14.sp, fontFamily = inkKaiFamily)
        }
        Spacer(Modifier.height(14.dp))
        ReadingBody(data, colors)
        // The timestamp footer and its spacer appear only when a timestamp is present.
        data.timestamp?.let {
            Spacer(Modifier.height(12.dp))
            Text("起卦于 $it", color = colors.paperFaded, fontSize = 11.sp, fontFamily = inkKaiFamily)
        }
    }
}

/** A reading as the result tabs and the share card show it: level and score, verdict, factors and advice. */
@Composable
internal fun ReadingBody(data: ShareCardData, colors: InkWashColors) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header row joins source and category, skipping nulls, then adds the level and score
        // when each is present.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                listOfNotNull(data.source, data.category).joinToString(" · "),
                color = colors.bronze, fontFamily = inkKaiFamily, fontWeight = FontWeight.Bold,
            )
            data.level?.let { Text(it, color = colors.cinnabar, fontFamily = inkKaiFamily, fontWeight = FontWeight.Bold) }
            data.score?.let { Text("${it}分", color = colors.paperAged, fontFamily = inkKaiFamily) }
        }
        data.verdict?.let { Text(it, color = colors.paperNew, fontSize = 15.sp, lineHeight = 24.sp, fontFamily = inkKaiFamily) }
        // Keywords show only when the list is non-null and non-empty, joined with 、.
        data.matchedKeywords?.takeIf { it.isNotEmpty() }?.let {
            Text("关键词：${it.joinToString("、")}", color = colors.paperWeathered, fontSize = 12.sp, fontFamily = inkKaiFamily)
        }
        // Each factor is a bordered row with the label on the left and the value pushed to the
        // right.
        data.factorLines.forEach { (label, value) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(0.5.dp, colors.inkWash.copy(alpha = 0.4f), RoundedCornerShape(2.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(label, color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
                Text(value, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
        }
        data.guideText?.let { Text(it, color = colors.paperAged, fontSize = 13.sp, lineHeight = 21.sp, fontFamily = inkKaiFamily) }
        // The advice line takes the same 宜 prefix as the share text, so card and text read alike.
        data.actionAdvice?.let { Text("宜：$it", color = colors.bronze, fontSize = 13.sp, lineHeight = 21.sp, fontFamily = inkKaiFamily) }
    }
}
