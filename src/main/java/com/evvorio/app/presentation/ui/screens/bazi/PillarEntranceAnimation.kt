/*
 * Staggers entrances: the item at each index waits index × 80 ms, then eases its value to 1 over
 * 300 ms. For example, index 3 starts at 240 ms and finishes at 540 ms.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

/** 四柱卡片按序号错开的入场动画 */
suspend fun animatePillarIn(index: Int, anim: Animatable<Float, AnimationVector1D>) {
    delay(index * 80L)
    anim.animateTo(1f, tween(300, easing = FastOutSlowInEasing))
}
