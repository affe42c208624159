/*
 * Renders the delete-confirm label as Row-scoped content in cinnabar with the ink Kai font,
 * wording it by the shared deleting flag.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class ProfileScreenDeleteButtonText(private val colors: InkWashColors, private val isDeletingAccount: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // Shows "注销中…" while the flag is true and "确认注销" otherwise, following the flag that the
        // delete click sets and clears.
        Text(
            if (getIsDeletingAccount(isDeletingAccount)) "注销中…" else "确认注销",
            color = colors.cinnabar,
            fontFamily = inkKaiFamily,
        )
    }
}
