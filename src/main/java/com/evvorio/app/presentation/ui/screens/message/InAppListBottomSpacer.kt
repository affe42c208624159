/*
 * Adds a fixed 80 dp blank item, meant to be the last entry of a lazy list.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.InAppListBottomSpacer() {
    Spacer(Modifier.height(80.dp))
}
