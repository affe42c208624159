/*
 * A Compose panel for turning four chosen stem–branch pillars back into candidate birth dates and
 * times. The caller owns every piece of state as MutableState objects. The pillar pickers and year
 * fields write straight into them, and the lookup button passes the same objects to
 * reverseLookupClick together with the scope and context. Once resultData is non-null, each match
 * is drawn as a clickable card. Tapping a card combines that match with the chosen hour branch
 * through chartCalendarParse and hands the resulting date and time to onPick.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.BaziReverseLookupData
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.app.presentation.ui.components.InkButtonWide
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkTextField
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate
import java.time.LocalTime

/**
 * allSelected comes from the caller and is not derived here from the eight pillar states. Nothing
 * in this function clears errorMsg or resultData, so earlier messages and matches stay visible
 * until other code resets them.
 */
@Composable
internal fun BaziReverseLookupContent(
  colors: InkWashColors,
  yearStem: MutableState<StemType?>,
  yearBranch: MutableState<BranchType?>,
  monthStem: MutableState<StemType?>,
  monthBranch: MutableState<BranchType?>,
  dayStem: MutableState<StemType?>,
  dayBranch: MutableState<BranchType?>,
  hourStem: MutableState<StemType?>,
  hourBranch: MutableState<BranchType?>,
  allSelected: Boolean,
  onDismiss: () -> Unit,
  fromYearText: MutableState<String>,
  toYearText: MutableState<String>,
  isLoading: MutableState<Boolean>,
  scope: kotlinx.coroutines.CoroutineScope,
  errorMsg: MutableState<String?>,
  resultData: MutableState<BaziReverseLookupData?>,
  context: Context,
  onPick: (LocalDate, LocalTime) -> Unit,
) {
  // verticalScroll is needed because the pickers, fields and an unbounded match list can be taller
  // than the screen. Because padding comes after verticalScroll, the inner spacing scrolls along
  // with the content.
  Column(
    modifier =
      Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        text = "干支反查排盘",
        color = colors.cinnabar,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
      )
      // Dismissing only calls onDismiss. The selections and results stay in the caller's state.
      IconButton(onClick = onDismiss) {
        BaziReverseLookupCloseIcon(colors = colors)
      }
    }
    Text(
      text = "输入四柱干支，反查对应的公历出生时间；点选一条直接排盘",
      color = colors.paperWeathered,
      style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(12.dp))

    // Four pillars, each with a stem and branch picker
    ReversePillarSelector(
      label = "年柱",
      selectedStem = yearStem.value,
      selectedBranch = yearBranch.value,
      onStemSelected = { s -> yearStem.value = s },
      onBranchSelected = { b -> yearBranch.value = b },
    )
    Spacer(Modifier.height(8.dp))
    ReversePillarSelector(
      label = "月柱",
      selectedStem = monthStem.value,
      selectedBranch = monthBranch.value,
      onStemSelected = { s -> monthStem.value = s },
      onBranchSelected = { b -> monthBranch.value = b },
    )
    Spacer(Modifier.height(8.dp))
    ReversePillarSelector(
      label = "日柱",
      selectedStem = dayStem.value,
      selectedBranch = dayBranch.value,
      onStemSelected = { s -> dayStem.value = s },
      onBranchSelected = { b -> dayBranch.value = b },
    )
    Spacer(Modifier.height(8.dp))
    // The hour branch chosen here is read again by every result card. If it is cleared after a
    // lookup, all match cards disappear while the match count stays.
    ReversePillarSelector(
      label = "时柱",
      selectedStem = hourStem.value,
      selectedBranch = hourBranch.value,
      onStemSelected = { s -> hourStem.value = s },
      onBranchSelected = { b -> hourBranch.value = b },
    )
    Spacer(Modifier.height(12.dp))

    Text(
      text = "年份范围（可选，留空则全表检索）",
      color = colors.paperAged,
      style = MaterialTheme.typography.labelMedium,
    )
    Spacer(Modifier.height(6.dp))
    // Both fields split the row width equally through weight(1f). Their raw text is stored
    // unparsed. KeyboardType.Number only requests a numeric keyboard, so empty or non-numeric text
    // reaches reverseLookupClick as typed.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      InkTextField(
        value = fromYearText.value,
        onValueChange = { fromYearText.value = it },
        label = "起始年",
        placeholder = "如 1980",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.weight(1f),
      )
      InkTextField(
        value = toYearText.value,
        onValueChange = { toYearText.value = it },
        label = "截止年",
        placeholder = "如 2010",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.weight(1f),
      )
    }
    Spacer(Modifier.height(12.dp))
    // The button is disabled until allSelected is true and stays disabled while isLoading is true.
    // This keeps a second tap from starting another lookup while the label shows the in-progress
    // text.
    InkButtonWide(
      text = if (isLoading.value) "反查中…" else "反查出生时间",
      onClick = {
        reverseLookupClick(
          allSelected = allSelected,
          scope = scope,
          isLoading = isLoading,
          errorMsg = errorMsg,
          resultData = resultData,
          yearStem = yearStem,
          yearBranch = yearBranch,
          monthStem = monthStem,
          monthBranch = monthBranch,
          dayStem = dayStem,
          dayBranch = dayBranch,
          hourStem = hourStem,
          hourBranch = hourBranch,
          fromYearText = fromYearText,
          toYearText = toYearText,
          context = context,
        )
      },
      modifier = Modifier.fillMaxWidth(),
      enabled = allSelected && !isLoading.value,
    )

    // The message appears only while errorMsg is non-null.
    errorMsg.value?.let { msg ->
      Spacer(Modifier.height(8.dp))
      Text(text = msg, color = colors.cinnabar, style = MaterialTheme.typography.bodySmall)
    }

    resultData.value?.let { data ->
      Spacer(Modifier.height(12.dp))
      InkDivider()
      Spacer(Modifier.height(12.dp))
      // A null totalMatches is shown as 0, and a missing year bound is shown as "?". For example,
      // fromYear 1980 with a null toYear renders "1980–?".
      val total = data.totalMatches ?: 0
      Text(
        text = "共 $total 个匹配 · 检索范围 ${data.fromYear ?: "?"}–${data.toYear ?: "?"}",
        color = colors.paperAged,
        style = MaterialTheme.typography.labelMedium,
      )
      Spacer(Modifier.height(8.dp))
      // A null match list is treated as empty and shows the no-match hint. This can happen even
      // when the header reports a non-zero total.
      val matches = data.matches.orEmpty()
      if (matches.isEmpty()) {
        Text(
          text = "该范围内无匹配，试试调整年份范围",
          color = colors.paperWeathered,
          style = MaterialTheme.typography.bodySmall,
        )
      } else {
        matches.forEach { m ->
          val hr = hourBranch.value ?: return@forEach
          // The click lambda is remembered with m, onPick and hr as keys, so it is rebuilt only
          // when one of them changes. Parsing is deferred to the tap rather than run on every
          // recomposition.
          val itemClick =
            remember(m, onPick, hr) {
              {
                // The match and the hour branch are turned into a date and a time, and the pair is
                // destructured before being forwarded.
                val (date, time) = chartCalendarParse(m, hr)
                onPick(date, time)
              }
            }
          Column(
            modifier =
              Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(colors.inkLight.copy(alpha = 0.04f))
                .clickable(onClick = itemClick)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
          ) {
            // A null date or time period leaves that side of the separator blank rather than
            // hiding the line.
            Text(
              text = "${m.date ?: ""} · ${m.timePeriod ?: ""}",
              color = colors.paperNew,
              fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.bodyMedium,
            )
            // Show time range if available
            val startT = m.startDateTime?.takeIf { it.length >= 16 }?.substring(11, 16)
            // substring(11, 16) takes characters 11 to 15, so "2001-03-15T07:00:00" yields
            // "07:00". A value shorter than 16 characters gives null instead of throwing. The
            // window line is shown only when both ends parse.
            val endT = m.endDateTime?.takeIf { it.length >= 16 }?.substring(11, 16)
            if (startT != null && endT != null) {
              Spacer(Modifier.height(2.dp))
              Text(
                text = "时间窗口 $startT–$endT",
                color = colors.paperWeathered,
                style = MaterialTheme.typography.labelSmall,
              )
            }
            // The optional note is shown in the same cinnabar colour used for errors.
            m.note?.let { note ->
              Spacer(Modifier.height(2.dp))
              Text(text = note, color = colors.cinnabar, style = MaterialTheme.typography.labelSmall)
            }
          }
        }
      }
    }
  }
}
