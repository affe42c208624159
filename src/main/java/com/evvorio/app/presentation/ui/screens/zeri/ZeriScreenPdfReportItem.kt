/*
 * Places the PDF report export button in a lazy list item and hands it the context, the coroutine
 * scope and the selected date.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 *
 * ZeriScreen.PDF 报告导出按钮。
 */
internal class ZeriScreenPdfReportItem(
    private val context: Context,
    private val scope: CoroutineScope,
    private val selectedDate: MutableState<LocalDate>,
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading selectedDate.value here recomposes the button with the new date whenever the
        // shared selection changes.
        PdfReportButton(
        date = selectedDate.value,
        context = context,
        scope = scope
    )
    }
}
