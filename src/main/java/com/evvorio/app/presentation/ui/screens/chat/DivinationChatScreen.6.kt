package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

private val MD_BOLD = Regex("""\*\*(.+?)\*\*""")
private val MD_LINK = Regex("""\[([^\]]+)\]\(([^)\s]+)\)""")

private val MD_CODE_INLINE = Regex("""`([^`\n]+)`""")
// 单星斜体：前后用 (?<!\*)/(?!\*) 把守，避免误吃 **bold** 的内边
private val MD_ITALIC = Regex("""(?<!\*)\*([^*\n]+?)\*(?!\*)""")

/** markdown 预处理：按需去掉未闭合的 `**`，并把流式占位光标拼到文末。 */
private fun markdownTextPrep(hideDangling: Boolean, text: String, showCursor: Boolean): String {
    // Dangling bold is removed before the cursor is appended, so the cursor always stays the last
    // character.
    val body = if (hideDangling) hideDanglingBold(text) else text
    return body + if (showCursor) "▍" else ""
}

/**
 * 渲染一组「行内」markdown 片段：
 *  - `[label](url)` → 链接色 + 下划线，点击 → [onLinkClick]；点击回调按 (annotated, onLinkClick) 记忆。
 *  - `**bold**` → 加粗；`` `code` `` → 等宽；`*italic*` → 斜体。
 *
 * [cursorColor] 非 Unspecified 且 [text] 以 U+258D 结尾时，把游标单独上该颜色；默认 Unspecified 不单独着色。
 *
 * [fontWeight] 显式指定正文粗度；为 null 时沿用 [baseStyle] 的粗度。
 */
@Composable
private fun MdInline(
    text: String,
    baseStyle: TextStyle,
    color: Color,
    linkColor: Color,
    cursorColor: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    onLinkClick: (String) -> Unit,
) {
    val annotated = parseInline(text, linkColor, cursorColor)
    val style = baseStyle.copy(color = color, fontWeight = fontWeight ?: baseStyle.fontWeight)
    // 注解只挂在链接 span 上；有注解处当作链接命中，否则忽略。
    val onClick: (Int) -> Unit = remember(annotated, onLinkClick) {
        { offset ->
            annotated.getStringAnnotations("URL", offset, offset)
                .firstOrNull()?.let { onLinkClick(it.item) }
        }
    }
    ClickableText(
        text = annotated,
        style = style,
        onClick = onClick,
    )
}

/**
 * 行内解析要求 `**` 配对，否则孤立的 `**` 会作为字面量显示出来。
 * 不配对时只删「最后一个」`**`（无闭合）——保留已闭合的 bold，避免误剥整段所有粗体。
 */
private fun hideDanglingBold(text: String): String {
    // Counts non-overlapping `**`: "a**b**c" splits into 3 parts, giving 2 markers; "a***b" gives
    // 1.
    val markers = text.split("**").size - 1
    if (markers % 2 == 0) return text
    val last = text.lastIndexOf("**")
    // 上面已证奇数个 ⇒ 至少一处，last>=0；防御式判断让 null 安全收敛
    return if (last < 0) text else text.substring(0, last) + text.substring(last + 2)
}

/**
 * 解析行内 markdown（[label](url) / **bold** / `code` / *italic*）。
 * cursorColor 非 Unspecified 且流式占位游标 ▍ 位于文末时，该字符用独立的 cursorColor 着色。
 */
private fun parseInline(
    text: String,
    linkColor: Color,
    cursorColor: Color = Color.Unspecified,
): AnnotatedString = buildAnnotatedString {
    // The cursor is removed before matching so no pattern can take it in, then it is appended last
    // with its own colour.
    val showCursor = cursorColor != Color.Unspecified && text.endsWith("▍")
    val body = if (showCursor) text.dropLast(1) else text
    var cursor = 0
    while (cursor < body.length) {
        val link = MD_LINK.find(body, cursor)
        val bold = MD_BOLD.find(body, cursor)
        val code = MD_CODE_INLINE.find(body, cursor)
        // Ties at the same start keep list order (link, bold, code, italic), because minByOrNull
        // returns the first minimum.
        val match = listOfNotNull(
            link,
            bold,
            code,
            MD_ITALIC.find(body, cursor),
        ).minByOrNull { it.range.first }
        if (match == null) {
            append(body.substring(cursor))
            break
        }
        if (match.range.first > cursor) append(body.substring(cursor, match.range.first))
        when {
            // Identity tells which regex produced the match; anything else must be the italic
            // match.
            match === link -> {
                pushStringAnnotation(tag = "URL", annotation = match.groupValues[2])
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        textDecoration = TextDecoration.Underline,
                    ),
                ) { append(match.groupValues[1]) }
                pop()
            }
            match === bold ->
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(match.groupValues[1]) }
            match === code ->
                withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(match.groupValues[1]) }
            else ->
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(match.groupValues[1]) }
        }
        // Scanning resumes after the whole match, so markup inside a matched span (e.g. bold
        // inside a link label) is left as literal text.
        cursor = match.range.last + 1
    }
    if (showCursor) {
        withStyle(SpanStyle(color = cursorColor)) { append("▍") }
    }
}

/**
 * 把模型 markdown 剥成纯文本：去 fenced 代码标记、行内代码反引号、
 * **bold** / *italic* 标记、[label](url) → label、横线分隔。保留真换行。
 */
fun stripMarkdown(md: String): String {
    var s = md
    // Removes fences with their language tag ("```kotlin"), then every remaining backtick; inline
    // code content is kept.
    s = s.replace(Regex("```[a-zA-Z]*"), "").replace("`", "")
    // Bold goes first: "***x***" → "*x*" here, then → "x" in the italic pass.
    s = MD_BOLD.replace(s) { it.groupValues[1] }
    s = MD_ITALIC.replace(s) { it.groupValues[1] }
    s = MD_LINK.replace(s) { it.groupValues[1] }
    // (?m) makes ^ and $ apply per line, so lines like "---" or "***" become empty.
    s = s.replace(Regex("""(?m)^\s*([-*_]){3,}\s*$"""), "")
    // Every line is trimmed, so indentation is lost; blank lines stay.
    return s.lines().joinToString("\n") { it.trim() }.trim()
}
