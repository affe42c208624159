/*
 * Draws themed rounded buttons for Compose: InkButton picks its background, text and border
 * colours from the theme palette by variant, enabled state and press state, and shrinks slightly
 * while held. One remembered interaction source is both read for the pressed look and handed to
 * clickable, so colour, scale and ripple all follow the same gesture. The named wrappers only fix
 * the variant or full width and forward to InkButton. InkButtonWideContent draws a simpler
 * full-width filled box around content supplied by the caller.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkMotion
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 中国风按钮组件
 *
 * 变体（颜色）：
 * - Primary：朱砂红填充
 * - Bronze：深铜填充
 * - Secondary：朱砂描边透明填充
 * - Tertiary：纯朱砂文字
 * - Ghost：极淡朱砂填充
 */
@Composable
fun InkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: InkButtonVariant = InkButtonVariant.Primary,
    enabled: Boolean = true,
    fullWidth: Boolean = false
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val shape = RoundedCornerShape(dimensions.buttonCornerRadius)
    // The same source is passed to clickable below. Without remember, each recomposition would
    // create a new source, press events would be lost and isPressed would stay false.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Scales to 0.97 only when pressed and enabled, so disabled buttons never shrink. A 48dp
    // height would draw at about 46.6dp. The scale is applied in graphicsLayer, so the layout size
    // and neighbouring items do not move.
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed && enabled) 0.97f else 1.0f,
        animationSpec = InkMotion.interactionSpring,
        label = "btnScale"
    )
    // enabled is tested first, so a disabled button gets the faint ink wash whatever its variant
    // or press state. Ghost goes from cinnabarWash at 0.12 alpha to the full colour when pressed.
    // Tertiary and any variant not named here stay transparent in both states.
    val baseBg = when {
        !enabled -> colors.inkWash.copy(alpha = 0.3f)
        variant == InkButtonVariant.Primary -> {
            if (isPressed) colors.cinnabarDeep else colors.cinnabar
        }
        variant == InkButtonVariant.Ghost -> {
            if (isPressed) colors.cinnabarWash else colors.cinnabarWash.copy(alpha = 0.12f)
        }
        variant == InkButtonVariant.Bronze -> {
            if (isPressed) colors.bronzeDeep else colors.bronze
        }
        variant == InkButtonVariant.Secondary -> {
            if (isPressed) colors.cinnabarWash else Color.Transparent
        }
        variant == InkButtonVariant.Tertiary -> {
            Color.Transparent
        }
        else -> Color.Transparent
    }
    // Disabled text is paperFaded for every variant. The else branch, paperNew, is reached only by
    // a variant not listed above.
    val effectiveTextColor = when {
        !enabled -> colors.paperFaded
        variant == InkButtonVariant.Primary -> Color.White
        variant == InkButtonVariant.Bronze -> Color.White
        variant == InkButtonVariant.Secondary -> colors.cinnabar
        variant == InkButtonVariant.Ghost -> colors.cinnabar
        variant == InkButtonVariant.Tertiary -> colors.cinnabar
        else -> colors.paperNew
    }
    // Only Secondary gets a visible border, and it turns inkWash when disabled to match the
    // washed-out background.
    val borderColor = when {
        !enabled && variant == InkButtonVariant.Secondary -> colors.inkWash
        variant == InkButtonVariant.Secondary -> colors.cinnabar
        else -> Color.Transparent
    }
    // A zero width makes the Box chain below skip the border modifier entirely for the other
    // variants.
    val borderWidth = if (variant == InkButtonVariant.Secondary) 1.5.dp else 0.dp
    // Width is set before height, and graphicsLayer comes before clip, so the press scale also
    // shrinks the background, border and ripple. The clip keeps the ripple inside the rounded
    // corners. Padding comes last, so it insets only the text while the whole box stays clickable.
    Box(
        modifier = modifier
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .height(dimensions.buttonHeight)
            .graphicsLayer { scaleX = pressScale; scaleY = pressScale }
            .clip(shape)
            .background(baseBg, shape)
            .then(if (borderWidth > 0.dp) Modifier.border(borderWidth, borderColor, shape) else Modifier)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = colors.paperNew.copy(alpha = 0.08f)),
                enabled = enabled,
                onClick = onClick
            )
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Keeps the size and weight of the theme's labelLarge style and swaps only the font family
        // to inkKaiFamily.
        Text(
            text = text,
            color = effectiveTextColor,
            style = MaterialTheme.typography.labelLarge.copy(fontFamily = inkKaiFamily)
        )
    }
}

/**
 * 朱砂填充按钮（Primary）
 */
@Composable
fun InkButtonPrimary(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fullWidth: Boolean = false
) {
    // The positional arguments rely on InkButton's parameter order: variant, then enabled, then
    // fullWidth.
    InkButton(text, onClick, modifier, InkButtonVariant.Primary, enabled, fullWidth)
}

/**
 * 朱砂描边按钮（Secondary）
 */
@Composable
fun InkButtonSecondary(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fullWidth: Boolean = false
) {
    InkButton(text, onClick, modifier, InkButtonVariant.Secondary, enabled, fullWidth)
}

/**
 * 纯文字按钮（Tertiary）
 */
@Composable
fun InkButtonTertiary(
    text: String, onClick: () -> Unit,
    modifier: Modifier = Modifier, enabled: Boolean = true
) {
    // This wrapper has no fullWidth parameter, so a Tertiary button always wraps its text.
    InkButton(text, onClick, modifier, InkButtonVariant.Tertiary, enabled)
}

/**
 * 深铜填充按钮（Bronze）
 */
@Composable
fun InkButtonBronze(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fullWidth: Boolean = false
) {
    InkButton(text, onClick, modifier, InkButtonVariant.Bronze, enabled, fullWidth)
}

/**
 * 全宽朱砂填充按钮（等同于 Primary + fullWidth=true）
 */
@Composable
fun InkButtonWide(
    text: String, onClick: () -> Unit,
    modifier: Modifier = Modifier, enabled: Boolean = true
) {
    // The argument is named so that true lands on fullWidth, with no other position implied.
    InkButton(text, onClick, modifier, InkButtonVariant.Primary, enabled, fullWidth = true)
}

/**
 * 全宽自定义内容按钮
 * 用于需要自定义内容的全宽按钮场景
 */
@Composable
fun InkButtonWideContent(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // This box keeps no interaction source, so it has no press scale and no pressed colour change.
    // Its clickable uses the default indication.
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val shape = RoundedCornerShape(dimensions.buttonCornerRadius)
    Box(
        modifier = modifier.fillMaxWidth().height(dimensions.buttonHeight).clip(shape)
            .background(if (enabled) colors.cinnabar else colors.inkWash.copy(alpha = 0.3f), shape)
            .clickable(enabled = enabled, onClick = onClick).padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The colour is provided through LocalContentColor, so a Text or Icon inside without an
        // explicit colour picks up white or paperFaded, as InkButton's Primary text does.
        CompositionLocalProvider(
            LocalContentColor provides (if (enabled) Color.White else colors.paperFaded)
        ) {
            content()
        }
    }
}
