/*
 * Compose building blocks in an ink-wash style for the zeri sheet modules, with colors, corner
 * radius and the kai font taken from InkWashTheme. The shared look comes from the inkCard
 * modifier, which clips, borders and fills with the single theme shape from inkCardShape. The
 * section, inline error, primary button and tag card each call inkCard with their own accent and
 * alpha values, and the term dialog reuses the same shape for its container. The rest are plain
 * rows and texts: a loading line, a match summary row and a decorative divider.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** Ink-washed bordered/filled content card shape for zeri sheet modules. */
@Composable
fun inkCardShape() = RoundedCornerShape(InkWashTheme.dimensions.inkCardCornerRadius)

/**
 * Ink-washed translucent bordered/filled card: clipped to [inkCardShape], bordered with
 * [color] at [borderAlpha] and filled with [bgColor] at [backgroundAlpha].
 */
@Composable
fun Modifier.inkCard(
    color: Color,
    bgColor: Color = InkWashTheme.colors.inkDense,
    borderAlpha: Float = 0.20f,
    backgroundAlpha: Float = 0.10f,
    borderWidth: Dp = 1.dp
): Modifier {
    // The shape is read once and passed to clip, border and background so all three follow the
    // same corners. Clipping first also clips whatever later modifiers and children draw.
    // copy(alpha) replaces the alpha rather than scaling it, so an opaque accent with the default
    // 0.20 draws a border at exactly 0.20 alpha.
    val shape = inkCardShape()
    return clip(shape)
        .border(borderWidth, color.copy(alpha = borderAlpha), shape)
        .background(bgColor.copy(alpha = backgroundAlpha), shape)
}

/**
 * Full-width section ink card: an [accent] border over a low-alpha InkDense wash,
 * with the content laid out in a padded column.
 */
@Composable
fun InkSection(
    accent: Color,
    modifier: Modifier = Modifier,
    contentPadding: Dp = 16.dp,
    borderAlpha: Float = 0.30f,
    backgroundAlpha: Float = 0.20f,
    content: @Composable ColumnScope.() -> Unit
) {
    // fillMaxWidth comes before inkCard and padding comes after, so the card spans the full width
    // and the content padding sits inside the border. The 0.30/0.20 defaults here are stronger
    // than inkCard's own 0.20/0.10.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .inkCard(
                color = accent,
                borderAlpha = borderAlpha,
                backgroundAlpha = backgroundAlpha
            )
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

// ── Reusable module building blocks ────────────────────────────

/**
 * Inline loading block (spinner + kai label) shared by the modules; they pass the
 * [label] to show.
 */
@Composable
fun InkInlineLoading(
    label: String,
    color: Color = InkWashTheme.colors.bronze,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is used as given, with no width filling, so the row is only as wide as
    // the spinner, the 8 dp gap and the label.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the spinner takes color, which defaults to bronze.
        YaoLineLoader(
            size = YaoLoaderSize.SMALL,
            color = color
        )
        // The label stays paperAged whatever color is passed.
        Text(
            text = label,
            color = InkWashTheme.colors.paperAged,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily
        )
    }
}

/**
 * Inline error block (cinnabar message + bronze retry action, shown only when
 * [onRetry] is given).
 */
@Composable
fun InkInlineError(
    message: String,
    onRetry: (() -> Unit)? = null,
    retryLabel: String = "重试",
    modifier: Modifier = Modifier
) {
    // Cinnabar is used for both border and fill, so the background is a faint cinnabar wash at
    // 0.06 under a 0.35 border.
    val colors = InkWashTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .inkCard(
                color = colors.cinnabar,
                bgColor = colors.cinnabar,
                borderAlpha = 0.35f,
                backgroundAlpha = 0.06f
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f, fill = false) lets a long message shrink and wrap to leave room for the retry
        // text, without stretching a short one. SpaceBetween then pushes the retry text to the far
        // end.
        Text(
            text = message,
            modifier = Modifier.weight(1f, fill = false),
            color = colors.cinnabar,
            fontSize = 12.sp,
            fontFamily = inkKaiFamily
        )
        // With no onRetry the row holds only the message, with no spacer and no retry text.
        if (onRetry != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = retryLabel,
                modifier = Modifier
                    .semantics {
                        this.role = Role.Button
                        this.contentDescription = retryLabel
                    }
                    .clickable(onClickLabel = retryLabel, onClick = onRetry)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = colors.bronze,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = inkKaiFamily
            )
        }
    }
}

/** Primary action button drawn as an ink card; clickable only when [enabled]. */
@Composable
fun InkPrimaryActionButton(
    text: String,
    accent: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescriptionOverride: String? = null
) {
    // Enabled shows an accent border at 0.30 over an accent fill at 0.08. Disabled switches the
    // border to inkWash at 0.15 and drops the accent fill to 0.04.
    val colors = InkWashTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .inkCard(
                color = if (enabled) accent else colors.inkWash,
                bgColor = accent,
                borderAlpha = if (enabled) 0.30f else 0.15f,
                backgroundAlpha = if (enabled) 0.08f else 0.04f
            )
            .then(
                if (enabled) {
                    // This branch is the only place semantics and click handling are added, so a
                    // disabled button has no Button role and ignores taps.
                    // contentDescriptionOverride changes only the spoken description; the click
                    // label is still text.
                    Modifier
                        .semantics {
                            this.role = Role.Button
                            this.contentDescription = contentDescriptionOverride ?: text
                        }
                        .clickable(onClickLabel = text, onClick = onClick)
                } else Modifier
            )
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Disabled text switches from the accent to paperWeathered, matching the muted border.
        Text(
            text = text,
            color = if (enabled) accent else colors.paperWeathered,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = inkKaiFamily
        )
    }
}

/** Icon + description row for ink-style match summaries. */
@Composable
fun InkMatchRow(icon: ImageVector, tint: Color, description: String, modifier: Modifier = Modifier) {
    val colors = InkWashTheme.colors
    // The row aligns children to the top so a wrapped multi-line description starts level with the
    // icon row. The icon overrides this with its own vertical centering.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A null description marks the icon as decorative; the text beside it carries the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(14.dp)
                .align(Alignment.CenterVertically),
            tint = tint
        )
        // weight(1f) gives the text all the width left after the 14 dp icon and 6 dp gap, so long
        // descriptions wrap instead of pushing the icon.
        Text(
            text = description,
            modifier = Modifier.weight(1f),
            color = colors.paperWeathered,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily,
            lineHeight = 16.sp
        )
    }
}

/**
 * Compact term-detail dialog for enum chips; the description is shown only when it
 * is not blank.
 */
@Composable
fun InkEnumTermDetailDialog(
    title: String,
    subtitle: String,
    description: String?,
    tint: Color,
    onDismiss: () -> Unit
) {
    // There is only a confirm button. Both it and an outside dismiss request call onDismiss, so
    // closing the dialog is the caller's job.
    val colors = InkWashTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // The button label is a fixed string drawn in the caller's tint.
                Text("收笔", color = tint)
            }
        },
        title = {
            Text(
                text = title,
                color = tint,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = subtitle,
                    color = colors.paperNew,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = inkKaiFamily,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                // A null, empty or whitespace-only description skips the second text entirely. The
                // smart cast lets description be passed as a non-null String.
                if (!description.isNullOrBlank()) {
                    Text(
                        text = description,
                        color = colors.paperWeathered,
                        fontSize = 12.sp,
                        fontFamily = inkKaiFamily,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Justify
                    )
                }
            }
        },
        shape = inkCardShape(),
        containerColor = colors.inkDense
    )
}

/**
 * Decorative divider to separate paper zones inside zeri sheets: two faint hairlines
 * around an ornament glyph.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ZeriSectionDivider(
    modifier: Modifier = Modifier,
    ornament: String = "❖",
    verticalPadding: Dp = 20.dp
) {
    val colors = InkWashTheme.colors
    // invisibleToUser hides the whole row from accessibility services and needs the
    // ExperimentalComposeUiApi opt-in above.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = verticalPadding)
            .semantics { invisibleToUser() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each hairline takes weight 1f, so they split the width left after the padded ornament
        // equally and keep it centered whatever the Start arrangement says.
        Box(modifier = Modifier.weight(1f).height(1.dp).background(colors.inkWash.copy(alpha = 0.15f)))
        Text(
            text = ornament,
            modifier = Modifier.padding(horizontal = 12.dp),
            color = colors.bronze.copy(alpha = 0.5f),
            fontSize = 12.sp,
            fontFamily = inkKaiFamily
        )
        Box(modifier = Modifier.weight(1f).height(1.dp).background(colors.inkWash.copy(alpha = 0.15f)))
    }
}

/** Clickable auspicious / inauspicious tag card. */
@Composable
fun InkAuspiciousTagCard(
    chinese: String,
    isAuspicious: Boolean,
    subtitle: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The same accent is used for border, fill, the main characters and the tag character.
    val colors = InkWashTheme.colors
    // Auspicious tags use the success color and all others use cinnabar.
    val accent = if (isAuspicious) colors.success else colors.cinnabar
    // onClick defaults to an empty lambda, so the card is always clickable and shows a ripple even
    // with no handler. Clickable comes after inkCard, so the ripple is clipped to the card
    // corners. Padding comes after it, so the whole padded card is tappable.
    Column(
        modifier = modifier
            .inkCard(accent, accent, borderAlpha = 0.25f, backgroundAlpha = 0.06f)
            .clickable(onClickLabel = "查看${subtitle} 详情", onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = chinese,
            color = accent,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
        // Chooses one of two fixed characters to match isAuspicious, drawn small under the large
        // characters.
        val cnTag = if (isAuspicious) "吉" else "凶"
        Text(
            text = cnTag,
            color = accent,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily
        )
        // Small fixed gaps of 4 dp and then 2 dp separate the tag, subtitle and hint lines.
        Spacer(Modifier.height(4.dp))
        Text(
            text = subtitle,
            color = colors.paperWeathered,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = "点击查看详情",
            color = colors.paperGhost,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily
        )
    }
}
