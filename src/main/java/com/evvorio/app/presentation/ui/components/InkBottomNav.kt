/*
 * Draws a bottom navigation bar as a Box. At the bottom of the Box, a Column stacks a one-dp line,
 * a row of equally weighted tabs, and a spacer sized to the system navigation bar inset. A taller
 * floating button is aligned to the Box top, over the center slot. InkBottomNav picks the center
 * index, renders every other item with SideNavItemView, leaves an empty clickable placeholder in
 * the center slot, and then draws FloatingCenterTab above it. Selection lives with the caller
 * through selectedIndex; each item view only calls the index callback and keeps its own remembered
 * press and bounce animations keyed on its selected flag.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkMotion
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 水墨底部导航栏
 *
 * - inkDeepest（深黑）背景，paper 色图标/文字
 * - 选中项：cinnabar 色 + Bold
 * - 未选项：paper 半透明
 * - 顶部阳爻细线
 * - 中心项：悬浮朱砂按钮
 * - contentDescription 供无障碍服务读取
 *
 * @param items 导航项列表
 * @param selectedIndex 当前选中索引
 * @param onItemSelected 选择回调
 */
@Composable
fun InkBottomNav(
    items: List<InkNavItem>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    val dims = InkWashTheme.dimensions
    // The center is the first item flagged isCenter, and index 1 if none is flagged. For three
    // unflagged items, item 1 becomes the placeholder and the floating button. For a one-item list
    // no row index equals 1 and getOrNull returns null, so no slot is treated as center and no
    // floating button is drawn.
    val centerIndex = items.indexOfFirst { it.isCenter }.takeIf { it >= 0 } ?: 1
    // The bottom inset of the system navigation bar reserves space so the tab row sits above it.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Total height is the 1dp line, the bar, the inset, and 8dp of headroom for the floating
    // button to rise into. With a 56dp bar and a 24dp inset this gives 89dp: the bottom-aligned
    // Column takes 81dp and leaves 8dp free at the top.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp + dims.bottomNavHeight + bottomPadding + 8.dp),
    ) {
        // 底层：顶部细线 + 导航栏 + 系统导航栏留白
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
        ) {
            // This 1dp height is the same 1.dp counted in the Box height above and in buttonHeight
            // below, so changing one means changing all three.
            YaoLine(
                type = YaoType.YANG,
                color = colors.inkWash,
                height = 1.dp,
            )

            // 背景 Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dims.bottomNavHeight)
                    .background(colors.inkDeepest),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every slot, including the center placeholder, gets weight 1f, so the center gap
                // is exactly one tab wide and sits under the floating button.
                items.forEachIndexed { index, item ->
                    if (index == centerIndex) {
                        // The placeholder has no indication, so no ripple is drawn. Its semantics
                        // are cleared so accessibility services see only the floating button, yet
                        // taps in the bar area beside or below that button still select the center
                        // index.
                        val interactionSource = remember { MutableInteractionSource() }
                        // 占位 weight（中心由悬浮按钮处理）
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clearAndSetSemantics {}
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = {
                                        onItemSelected(centerIndex)
                                    },
                                ),
                        )
                    } else {
                        // A selectedIndex outside the list, or equal to the center index, leaves
                        // every side item unselected.
                        SideNavItemView(
                            item = item,
                            selected = index == selectedIndex,
                            onClick = { onItemSelected(index) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }

            // Navigation bar inset area background
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomPadding)
                    .background(colors.inkDeepest)
            )
        }

        // 中心项 — 悬浮按钮（从 items 取标签，调用方可自定义）
        items.getOrNull(centerIndex)?.let { centerItem ->
            FloatingCenterTab(
                item = centerItem,
                selected = selectedIndex == centerIndex,
                onClick = { onItemSelected(centerIndex) },
                buttonHeight = 8.dp + 1.dp + dims.bottomNavHeight,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

/** 常规导航项视图 */
@Composable
private fun SideNavItemView(
    item: InkNavItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors

    // Icon and label fade over 200ms between cinnabar and translucent paperNew. The unselected
    // label is slightly fainter (alpha 0.5) than the icon (alpha 0.55).
    val iconColor by animateColorAsState(
        targetValue = if (selected) colors.cinnabar else colors.paperNew.copy(alpha = 0.55f),
        animationSpec = tween(200),
        label = "sideNavIconColor",
    )
    val labelColor by animateColorAsState(
        targetValue = if (selected) colors.cinnabar else colors.paperNew.copy(alpha = 0.5f),
        animationSpec = tween(200),
        label = "sideNavLabelColor",
    )

    // Scale bounce animation on selection
    val scaleAnim = remember { Animatable(1f) }
    // wasSelected holds the previous selected value, so an item that is already selected when
    // first composed does not bounce.
    var wasSelected by remember { mutableStateOf(selected) }
    // The effect restarts whenever selected changes, cancelling any bounce still running. A
    // false-to-true change animates the scale to 1.12 and then back to 1.
    LaunchedEffect(selected) {
        val shouldBounce = selected && !wasSelected
        wasSelected = selected
        if (shouldBounce) {
            scaleAnim.animateTo(
                1.12f,
                animationSpec = InkMotion.interactionSpring,
            )
            scaleAnim.animateTo(
                1f,
                animationSpec = InkMotion.interactionSpring,
            )
        } else if (!selected) {
            // When an item is deselected mid-bounce, the restart cancels the animation, and this
            // snap returns the icon to its normal size instead of leaving it enlarged.
            scaleAnim.snapTo(1f)
        }
    }

    val interactionSource = remember { MutableInteractionSource() }
    // The same interactionSource is passed to selectable below, so a press on the tab shrinks the
    // whole column to 0.94.
    val isPressed by interactionSource.collectIsPressedAsState()
    val publicPressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = InkMotion.interactionSpring,
        label = "sideNavPressScale",
    )

    // graphicsLayer scales only the drawing, so pressing never changes the tab's layout size or
    // its neighbours.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .graphicsLayer {
                scaleX = publicPressScale
                scaleY = publicPressScale
            }
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            )
            .semantics(mergeDescendants = false) {
                // Only whether badgeCount is positive affects the spoken description; the count
                // itself is neither read nor drawn.
                contentDescription = if (item.badgeCount > 0) {
                    "${item.label}，有未读消息" // 提供可访问描述
                } else {
                    item.label
                }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            Icon(
                painter = painterResource(id = item.iconRes),
                contentDescription = null,
                modifier = Modifier
                    .size(26.dp)
                    .graphicsLayer {
                        // The bounce scales only the icon, while the press scale applies to the
                        // whole column, so the two multiply visually on the icon.
                        scaleX = scaleAnim.value
                        scaleY = scaleAnim.value
                    },
                tint = iconColor,
            )

            // Badge rendering
            if (item.badgeCount > 0) {
                // The badge is an 8dp box with a 4dp corner radius, which makes a circle. It is
                // shifted 3dp right and 2dp up, past the icon's top-end corner.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .align(Alignment.TopEnd)
                        .offset(x = 3.dp, y = (-2).dp)
                        .background(colors.cinnabar, RoundedCornerShape(4.dp))
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The label's semantics are cleared so a screen reader hears the Column's description
        // once, not the label a second time.
        Text(
            text = item.label,
            fontFamily = inkKaiFamily,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            ),
            color = labelColor,
            // 由外层 Column 的 contentDescription 统一描述
            modifier = Modifier.clearAndSetSemantics {}
        )
    }
}

/**
 * 中心悬浮标签按钮
 * 朱砂渐变背景，选中时弹跳缩放
 */
@Composable
private fun FloatingCenterTab(
    item: InkNavItem,
    selected: Boolean,
    onClick: () -> Unit,
    buttonHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The press scale and the bounce below work as in SideNavItemView, but here both act on the
    // whole button.
    val publicPressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = InkMotion.interactionSpring,
        label = "centerPressScale",
    )

    val scaleAnim = remember { Animatable(1f) }
    var wasSelected by remember { mutableStateOf(selected) }
    LaunchedEffect(selected) {
        val shouldBounce = selected && !wasSelected
        wasSelected = selected
        if (shouldBounce) {
            scaleAnim.animateTo(
                1.12f,
                animationSpec = InkMotion.interactionSpring,
            )
            scaleAnim.animateTo(
                1f,
                animationSpec = InkMotion.interactionSpring,
            )
        } else if (!selected) {
            scaleAnim.snapTo(1f)
        }
    }

    // Shadow, background and border share one shape so their rounded outlines coincide.
    val shape = RoundedCornerShape(14.dp)
    // 悬浮按钮发光边框 + 选中态增强
    val borderColor by animateColorAsState(
        targetValue = Color.White.copy(alpha = if (selected) 0.55f else 0.15f),
        animationSpec = tween(200),
        label = "centerBorder",
    )
    // Border width and color animate over 200ms, but shadow elevation switches between 6dp and
    // 10dp without animation.
    val borderWidth by animateDpAsState(
        targetValue = if (selected) 1.5.dp else 0.5.dp,
        animationSpec = tween(200),
        label = "centerBorderWidth",
    )

    // 选中态阴影增强
    val shadowElevation = if (selected) 10.dp else 6.dp

    // The button is 58dp wide and buttonHeight tall, aligned to the top of the parent Box. With a
    // 56dp bar it is 65dp tall, so its bottom edge meets the bottom of the tab row: 8dp headroom,
    // then the 1dp line, then 56dp of bar. It never covers the inset spacer.
    Box(
        modifier = modifier
            .graphicsLayer {
                // Press and bounce scales multiply, so pressing at the bounce peak draws the
                // button at about 0.94 × 1.12 ≈ 1.05.
                scaleX = publicPressScale * scaleAnim.value
                scaleY = publicPressScale * scaleAnim.value
            }
            .shadow(
                elevation = shadowElevation,
                shape = shape,
                ambientColor = colors.cinnabar.copy(alpha = 0.3f),
                spotColor = colors.cinnabar.copy(alpha = 0.4f),
            )
            .size(width = 58.dp, height = buttonHeight)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(colors.cinnabarLight, colors.cinnabar),
                ),
                shape = shape,
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = shape,
            )
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            )
            .semantics(mergeDescendants = false) {
                // This uses the same description rule as the side items, so the center tab is
                // announced with the same unread suffix.
                contentDescription = if (item.badgeCount > 0) {
                    "${item.label}，有未读消息"
                } else {
                    item.label
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The label is bold white on the cinnabar gradient. Its semantics are cleared so only the
        // Box description is read.
        Text(
            text = item.label,
            color = Color.White,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                letterSpacing = 2.sp,
            ),
            modifier = Modifier.clearAndSetSemantics {}
        )
    }
}
