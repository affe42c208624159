/*
 * Renders a themed text input made of an optional label, a rounded, filled and bordered
 * BasicTextField, and an optional error line, stacked in one Column. The caller owns the text: the
 * caller passes in value, and each edit goes back out through onValueChange. Focus comes from an
 * interaction source that is remembered here and handed to the text field, so the field's own
 * focus changes drive the animated border colour and width. The decoration box draws the
 * placeholder under the editable text and puts any trailing content to the right.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * 水墨风格文本输入框 - 水墨线条 + 朱砂聚焦描边
 */
@Composable
fun InkTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    errorMessage: String? = null,
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minHeight: Dp = 52.dp,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    trailingContent: @Composable (() -> Unit)? = null,
    backgroundColor: Color? = null
) {
    val colors = InkWashTheme.colors
    // A null backgroundColor falls back to the theme's inkLight, so callers override the fill only
    // when they need to.
    val bgColor = backgroundColor ?: colors.inkLight
    // remember keeps one instance across recompositions; collectIsFocusedAsState watches this
    // exact object, so a fresh instance on each pass would lose the focus state.
    val interactionSource = androidx.compose.runtime.remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // 焦点/错误描边颜色动画
    val borderColor by androidx.compose.animation.animateColorAsState(
        targetValue = when {
            // Error is checked first, but both branches give cinnabar, so the border is cinnabar
            // when either flag is set and inkWash only when neither is; width likewise goes 1 dp
            // to 1.5 dp, each change easing over 200 ms.
            isError -> colors.cinnabar
            isFocused -> colors.cinnabar
            else -> colors.inkWash
        },
        animationSpec = tween(200),
        label = "borderColor"
    )

    // 焦点/错误描边宽度动画
    val borderWidth by androidx.compose.animation.core.animateDpAsState(
        targetValue = if (isFocused || isError) 1.5.dp else 1.dp,
        animationSpec = tween(200),
        label = "borderWidth"
    )

    val inkKaiFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily

    // The caller's modifier sizes the whole Column, so label and error text share its width while
    // the field fills it.
    Column(modifier = modifier) {
        // 标签
        label?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontFamily = inkKaiFamily
                ),
                color = colors.paperAged,
                modifier = Modifier.padding(bottom = 6.dp)
            )
        }

        // 输入框主体
        val shape = RoundedCornerShape(8.dp)
        // Modifier order matters: clip and background use the same 8 dp shape, the border is drawn
        // on that edge, and the 16/14 dp padding comes last so text sits inside the border; the 52
        // dp minimum height includes that padding.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = minHeight)
                .clip(shape)
                .background(bgColor, shape)
                .border(borderWidth, borderColor, shape)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            singleLine = singleLine,
            maxLines = maxLines,
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                fontFamily = inkKaiFamily,
                color = colors.paperNew
            ),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(colors.cinnabar),
            decorationBox = { innerTextField ->
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 输入区域 + placeholder
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        // The check uses the raw value, not the visually transformed text, so a
                        // masked field still shows its placeholder only when truly empty.
                        if (value.isEmpty() && placeholder != null) {
                            Text(
                                text = placeholder,
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontFamily = inkKaiFamily
                                ),
                                color = colors.paperGhost
                            )
                        }
                        // Drawn after the placeholder in the same Box, so typed text and cursor
                        // appear on top of it.
                        innerTextField()
                    }

                    // 右侧自定义内容
                    trailingContent?.let {
                        // The 8 dp gap appears only when trailing content exists, leaving the text
                        // the full width otherwise.
                        Spacer(modifier = Modifier.width(8.dp))
                        it()
                    }
                }
            }
        )

        // 错误提示
        if (isError && errorMessage != null) {
            // Both conditions are required: isError without a message only changes the border, and
            // a message without isError is never shown.
            Text(
                text = errorMessage,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontFamily = inkKaiFamily
                ),
                color = colors.cinnabar,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp)
            )
        }
    }
}
