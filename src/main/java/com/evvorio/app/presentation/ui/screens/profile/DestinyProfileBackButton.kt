/*
 * Draws the toolbar back icon button. Tapping it calls the caller's callback, and the arrow is
 * tinted with the theme's paper colour.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** 返回按钮 */
@Composable
fun DestinyProfileBackButton(onNavigateBack: () -> Unit, colors: InkWashColors) {
    IconButton(onClick = onNavigateBack) {
        // The 20dp size applies only to the icon, not to the clickable button around it.
        Icon(painterResource(InkIcons.arrowBack), contentDescription = "返回", modifier = Modifier.size(20.dp), tint = colors.paperNew)
    }
}
