/*
 * Wraps an action URL as a no-argument click handler that passes the URL to the callback to open.
 */
package com.evvorio.app.presentation.ui.screens.message

import android.content.Context
import android.widget.Toast

internal class OpenActionUrl(
    private val onActionClick: (String) -> Boolean,
    private val actionUrl: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val handled = onActionClick(actionUrl)
        // A false result means the callback did not open the link, so the user sees a short toast.
        if (!handled) {
            Toast.makeText(context, "暂不支持打开该链接", Toast.LENGTH_SHORT).show()
        }
    }
}
