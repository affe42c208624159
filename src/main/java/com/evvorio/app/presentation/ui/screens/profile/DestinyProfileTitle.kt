/*
 * Shows the screen's fixed title in the theme's bronze colour, using a bold Kai font.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** 标题栏 */
@Composable
fun DestinyProfileTitle(colors: InkWashColors) {
    // The 2sp letter spacing widens the gaps between characters.
    Text("命格画像", color = colors.bronze, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily, letterSpacing = 2.sp)
}
