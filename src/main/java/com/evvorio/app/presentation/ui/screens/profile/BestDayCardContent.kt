/*
 * Lays out the inside of one best-day card as a centred, top-aligned column with 10dp padding. The
 * month/day header always shows; the score and the reason show only when each is non-null. Each
 * optional part brings its own spacer, so a missing score leaves no gap above the reason.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.BestDay
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun ColumnScope.BestDayCardContent(
    colors: InkWashColors,
    monthDay: String,
    day: BestDay,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = monthDay,
            color = colors.paperNew,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // A null score skips both the spacer and the text. Otherwise the score is shown with a
        // fixed suffix character, in cinnabar and medium weight.
        day.score?.let {
            Spacer(Modifier.height(4.dp))
            Text(
                text = "${it}分",
                color = colors.cinnabar,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The reason is centred and capped at two lines with an ellipsis. This keeps the card
        // height bounded inside the 110dp-wide item that BestDayItem builds.
        day.reason?.let {
            Spacer(Modifier.height(6.dp))
            Text(
                text = it,
                color = colors.paperWeathered,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
