/*
 * Suspending export action that requests a PDF report for one date and opens it in a viewer, or
 * reports an error. The date goes out as an ISO yyyy-MM-dd string. The returned file is shared
 * through a FileProvider content URI with read permission granted. Both the success path and the
 * failure path switch to the main thread and clear isExporting before writing any other state. The
 * action only ever sets that flag to false, never to true.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.DateSelectionReportRequest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PdfReportButtonExportAction(
    private val selectedDate: LocalDate,
    private val context: Context,
    private val isExporting: MutableState<Boolean>,
    private val exportError: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            val reportDate = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
            val request = DateSelectionReportRequest(reportDate)
            val file = SemanticAnalysisApi.callDateSelectionReport(request, context)
            // Both flags are observed state and startActivity is called here, so this work runs on
            // the main thread.
            withContext(Dispatchers.Main) {
                isExporting.value = false
                if (file != null && file.exists()) {
                    // The authority is the package name plus .fileprovider; if no provider
                    // matches, the exception lands in the outer catch.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/pdf")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    try {
                        context.startActivity(viewIntent)
                    } catch (_: ActivityNotFoundException) {
                        exportError.value = "未找到可打开 PDF 的应用"
                    }
                } else {
                    exportError.value = "导出失败"
                }
            }
        } catch (error: Exception) {
            withContext(Dispatchers.Main) {
                isExporting.value = false
                exportError.value = ErrorCopy.network(error)
            }
        }
    }
}
