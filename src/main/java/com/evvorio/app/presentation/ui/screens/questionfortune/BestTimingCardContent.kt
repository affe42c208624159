/*
 * Renders a prompt, a description and a full-width button inside the caller's column, coloring
 * text from the passed ink-wash palette. The description gains a weighting note only when
 * autoIntent is non-null. Pressing the button marks the card expanded, then passes autoIntent, the
 * scope and every shared MutableState to runQuery. The caller owns all of this state, so whatever
 * runQuery writes into it is visible to the caller.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.data.BestTimingData
import com.evvorio.app.presentation.ui.components.InkButtonWide
import com.evvorio.app.presentation.ui.theme.InkWashColors

import kotlinx.coroutines.CoroutineScope

/** 行动择时卡内容（提示 + 触发按钮）。 */
@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.BestTimingCardContent(
    colors: InkWashColors,
    autoIntent: String?,
    expanded: MutableState<Boolean>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    selectedDays: MutableState<Int>,
    intentEnabled: MutableState<Boolean>,
    data: MutableState<BestTimingData?>,
) {
    Text(
        text = "卦象已明宜忌，何时动手最应天时？",
        style = MaterialTheme.typography.bodyMedium,
        color = colors.paperNew,
        lineHeight = 22.sp
    )
    Spacer(Modifier.height(4.dp))
    // The if-expression binds as the right operand of +, so a null autoIntent appends nothing,
    // while a value such as "求财" is quoted inside 「」 in the note.
    Text(
        text = "逆向择时器扫描未来每日十二时辰，为你择出综合最吉的良辰。" +
                if (autoIntent != null) "已按「$autoIntent」定位用神加权。" else "",
        style = MaterialTheme.typography.bodySmall,
        color = colors.paperWeathered
    )
    Spacer(Modifier.height(14.dp))
    // Because expanded is set before runQuery is called, it becomes true on every press, whatever
    // the query then does.
    InkButtonWide(
        text = "推算良辰吉时",
        onClick = {
            expanded.value = true
            runQuery(autoIntent, scope, loading, errorMsg, selectedDays, intentEnabled, data)
        },
        modifier = Modifier.fillMaxWidth()
    )
}
