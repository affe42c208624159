/*
 * Draws a rounded card whose background depends on the variant and whose content sits in a padded
 * column, with optional click and long-click handling. A single interaction source links the
 * clickable modifier to the press state, and that state drives two animations: a slight shrink and
 * a dark overlay. The Featured variant can add a vertical accent stripe to the left of the
 * content. Three thin wrappers call the main composable with a fixed variant and a narrower set of
 * parameters.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkMotion
import com.evvorio.app.presentation.ui.theme.InkWashGradients
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * Press feedback and ripple appear only when onClick is non-null, and onLongClick is ignored
 * unless onClick is also given.
 */
@Composable
fun InkCard(
    modifier: Modifier = Modifier,
    variant: InkCardVariant = InkCardVariant.Standard,
    accentColor: Color? = null,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    contentPadding: Dp = InkWashTheme.dimensions.cardPadding,
    borderColor: Color? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    // The same shape is used for background, border and clip so that all three follow the same
    // rounded outline.
    val shape = RoundedCornerShape(dimensions.cardCornerRadius)

    // Interaction state
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state only changes because this source is handed to the clickable modifier, so a
    // card without onClick keeps isPressed false.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Scale animation on press
    val scale by animateFloatAsState(
        targetValue = if (isPressed && onClick != null) 0.98f else 1f,
        animationSpec = InkMotion.interactionSpring,
        label = "inkCardScale"
    )

    // Press overlay animation
    val overlayAlpha by animateFloatAsState(
        targetValue = if (isPressed && onClick != null) 0.15f else 0f,
        animationSpec = tween(100),
        label = "pressOverlay"
    )

    // Background based on variant
    val backgroundModifier = when (variant) {
        // Standard and Featured share a gradient and differ only by the stripe, while Elevated
        // uses a separate surface brush.
        InkCardVariant.Elevated -> Modifier.background(InkWashGradients.elevatedSurface, shape)
        InkCardVariant.Standard -> Modifier.background(InkWashGradients.cardGradient, shape)
        InkCardVariant.Featured -> Modifier.background(InkWashGradients.cardGradient, shape)
        InkCardVariant.Outlined -> {
            // Outlined has a transparent fill, and its border falls back to colors.inkWash when
            // borderColor is null.
            Modifier
                .background(Color.Transparent, shape)
                .border(1.dp, borderColor ?: colors.inkWash, shape)
        }
    }

    // Click behavior
    val clickModifier = if (onClick != null) {
        // The ripple is tinted with paperNew at 8% alpha.
        val rippleIndication = ripple(
            color = colors.paperNew.copy(alpha = 0.08f)
        )
        // combinedClickable is used only when both callbacks exist, and plain clickable otherwise.
        if (onLongClick != null) {
            Modifier.combinedClickable(
                interactionSource = interactionSource,
                indication = rippleIndication,
                onClick = onClick,
                onLongClick = onLongClick
            )
        } else {
            Modifier.clickable(
                interactionSource = interactionSource,
                indication = rippleIndication,
                onClick = onClick
            )
        }
    } else Modifier

    // Scaling comes first so that clip, background and touch area all shrink together, and
    // clipping comes before background and clickable so the ripple and the child overlay stay
    // inside the rounded shape.
    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(shape)
            .then(backgroundModifier)
            .then(clickModifier)
    ) {
        // Dark overlay on press
        if (overlayAlpha > 0.001f) {
            // At full press the overlay reaches 0.15 * 0.5 = 0.075 alpha black. The 0.001
            // threshold removes this box once the fade settles back to zero.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = overlayAlpha * 0.5f))
            )
        }

        // Giving the column weight(1f) lets the optional stripe keep its own width while the
        // content fills the rest of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Left accent stripe for Featured variant
            if (variant == InkCardVariant.Featured && accentColor != null) {
                // The stripe needs both the Featured variant and a non-null accentColor, and
                // InkCardFeatured always supplies one because its default is cinnabar.
                BrushStrokeVerticalAccent(
                    Modifier
                        .fillMaxHeight()
                        .padding(vertical = 8.dp),
                    0.dp,
                    accentColor,
                    3.dp
                )
            }

            // Content
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(contentPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content
            )
        }
    }
}

/** Standard 卡片 */
@Composable
fun InkCardStandard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // This wrapper offers no long click, padding or border options, so InkCard's defaults apply to
    // them.
    InkCard(
        modifier = modifier,
        variant = InkCardVariant.Standard,
        onClick = onClick,
        content = content
    )
}

/** Featured 卡片 */
@Composable
fun InkCardFeatured(
    modifier: Modifier = Modifier,
    accentColor: Color = InkWashTheme.colors.cinnabar,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Long click, padding and border are not forwarded here, so they keep InkCard's defaults.
    InkCard(
        modifier = modifier,
        variant = InkCardVariant.Featured,
        accentColor = accentColor,
        onClick = onClick,
        content = content
    )
}

/** Outlined 卡片 */
@Composable
fun InkCardOutlined(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    contentPadding: Dp = InkWashTheme.dimensions.cardPadding,
    borderColor: Color? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // The border color is forwarded as given, and a null value falls through to the inkWash
    // fallback in InkCard.
    InkCard(
        modifier = modifier,
        variant = InkCardVariant.Outlined,
        onClick = onClick,
        onLongClick = onLongClick,
        contentPadding = contentPadding,
        borderColor = borderColor,
        content = content
    )
}
