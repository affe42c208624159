/*
 * Provides the consent UI for the two policy documents: inline text with two tappable document
 * titles, a scrolling detail dialog, a two-step gate dialog and a small checkbox row. PolicyDoc is
 * mapped to a title and body by two private extensions. LegalLinksInline turns a tap into a
 * PolicyDoc, and both the gate and the checkbox keep that doc in a remembered detailDoc state that
 * shows PolicyDetailDialog while non-null. The gate and the checkbox hold neither visibility nor
 * checked state for their caller; outcomes leave only through callbacks.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

private val lambda1: @Composable () -> Unit = {
    Text("同意并继续", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}

private val lambda2: @Composable () -> Unit = {
    Text("同意", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}

/**
 * 政策文档的标题与正文。
 */
private fun PolicyDoc.title(): String = when (this) {
    // As an expression, when must cover every PolicyDoc constant, so adding a constant fails to
    // compile until both title() and body() get a branch.
    PolicyDoc.USER_AGREEMENT -> "用户协议"
    PolicyDoc.PRIVACY_POLICY -> "隐私政策"
}

private fun PolicyDoc.body(): String = when (this) {
    PolicyDoc.USER_AGREEMENT -> LegalTexts.USER_AGREEMENT
    PolicyDoc.PRIVACY_POLICY -> LegalTexts.PRIVACY_POLICY
}

/**
 * 「前缀 + 《用户协议》和《隐私政策》」可点击文本：
 * 点击书名号部分时通过 "policy" 注解取得对应文档并回调 [onOpen]。
 */
@Composable
fun LegalLinksInline(
    onOpen: (PolicyDoc) -> Unit,
    modifier: Modifier = Modifier,
    prefix: String = "",
    fontSize: TextUnit = 12.sp
) {
    val colors = InkWashTheme.colors
    // Each link is a styled span wrapped in a string annotation tagged policy, whose value is the
    // enum name; with prefix 我已阅读并同意 (7 chars), 《用户协议》 covers offsets 7–12, 和 is 13 and 《隐私政策》 is
    // 14–19.
    val annotated = buildAnnotatedString {
        withStyle(SpanStyle(color = colors.paperWeathered)) { append(prefix) }

        // Each push must be matched by pop, otherwise the annotation stays open and also covers
        // the text appended after it.
        pushStringAnnotation(tag = "policy", annotation = PolicyDoc.USER_AGREEMENT.name)
        withStyle(SpanStyle(color = colors.cinnabar, fontWeight = FontWeight.Bold)) {
            append("《用户协议》")
        }
        pop()

        withStyle(SpanStyle(color = colors.paperWeathered)) { append("和") }

        pushStringAnnotation(tag = "policy", annotation = PolicyDoc.PRIVACY_POLICY.name)
        withStyle(SpanStyle(color = colors.cinnabar, fontWeight = FontWeight.Bold)) {
            append("《隐私政策》")
        }
        pop()
    }
    // lineHeight scales with fontSize: 12sp gives 18sp and 13sp gives 19.5sp.
    val textStyle = TextStyle(
        fontSize = fontSize,
        fontFamily = inkKaiFamily,
        lineHeight = fontSize * 1.5f
    )

    // A tap looks up annotations at its single character offset; on the prefix or on 和 none match
    // and onOpen is not called. valueOf turns the stored name back into the constant, and both
    // names come from PolicyDoc itself.
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = textStyle,
        onClick = { offset ->
            annotated.getStringAnnotations("policy", offset, offset)
                .firstOrNull()?.let { onOpen(PolicyDoc.valueOf(it.item)) }
        }
    )
}

/** 政策详情弹窗 */
@Composable
fun PolicyDetailDialog(
    doc: PolicyDoc,
    onDismiss: () -> Unit
) {
    val colors = InkWashTheme.colors

    // Default DialogProperties let back press and outside taps call onDismiss, the same as the
    // 我已阅读 button does.
    Dialog(onDismissRequest = onDismiss) {
        // Capped at 85% of the available height; weight(1f) gives the body whatever space is left
        // after title, divider and button, and the body scrolls inside it, so the button stays
        // visible for long texts.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.85f)
                .clip(RoundedCornerShape(2.dp))
                .background(colors.inkMedium)
                .border(1.dp, colors.inkWash, RoundedCornerShape(2.dp))
                .padding(20.dp)
        ) {
            Text(
                text = "《${doc.title()}》",
                color = colors.cinnabar,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Spacer(modifier = Modifier.height(12.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = doc.body(),
                color = colors.paperNew,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 21.sp,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            )
            Spacer(modifier = Modifier.height(16.dp))
            InkButtonWide(text = "我已阅读", onClick = onDismiss)
        }
    }
}

/**
 * 隐私协议同意弹窗，两个状态：
 *  1) 首次询问：欢迎语 + 简介 + 协议链接；「同意并使用」与「不同意」两个按钮
 *     - 同意 → 进入应用；不同意 → 进入第 2 步
 *  2) 挽留提示：说明需同意后才能提供服务；可直接同意并使用，或退出应用
 */
@Composable
fun PrivacyConsentGateDialog(
    onAgree: () -> Unit,
    onDecline: () -> Unit   // 仍不同意 → 退出应用
) {
    val colors = InkWashTheme.colors
    // false = 首次询问；true = 第 2 步(挽留提示)
    var showRetention by remember { mutableStateOf(false) }
    // detailDoc is the document open in the detail dialog, or null when none is. showRetention
    // above is only ever set to true, by the 不同意 button, so once on step 2 the first step does not
    // return while this composition lives.
    var detailDoc by remember { mutableStateOf<PolicyDoc?>(null) }

    // The detail dialog is its own window, composed next to the gate; dismissing it clears
    // detailDoc and leaves the gate step as it was.
    detailDoc?.let { doc ->
        PolicyDetailDialog(doc = doc, onDismiss = { detailDoc = null })
    }

    // With back press and outside taps disabled and an empty dismiss request, only the buttons can
    // end a step. Even they only report onAgree or onDecline, and the dialog stays up until the
    // caller stops composing it.
    Dialog(
        onDismissRequest = { /* 必须明确选择 */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(2.dp))
                .background(colors.inkMedium)
                .border(1.dp, colors.inkWash, RoundedCornerShape(2.dp))
                .padding(24.dp)
        ) {
            Text(
                text = if (showRetention) "确认放弃使用?" else "欢迎使用知几",
                color = colors.cinnabar,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Spacer(modifier = Modifier.height(14.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(modifier = Modifier.height(16.dp))

            // Both steps send agreement through the same onAgree; only step 1 shows
            // LegalLinksInline, so the documents can be opened only there.
            if (!showRetention) {
                // 状态1：首次询问
                Text(
                    text = "感谢您选择知几。我们非常重视您的个人信息与隐私保护。" +
                        "在使用前,请您阅读并同意以下条款:\n\n" +
                        "· 我们仅在实现功能所必需的范围内收集信息" +
                        "(如账号、出生信息用于命理推演、设备标识用于消息推送);\n" +
                        "· 本应用命理内容源自传统文化,仅供娱乐与参考,不构成任何专业建议;\n" +
                        "· 您可随时查阅、更正、删除您的信息或注销账号。",
                    color = colors.paperNew,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily,
                    lineHeight = 21.sp
                )
                Spacer(modifier = Modifier.height(14.dp))
                LegalLinksInline(
                    onOpen = { detailDoc = it },
                    prefix = "详情请阅读完整的",
                    fontSize = 13.sp
                )
                Spacer(modifier = Modifier.height(24.dp))
                InkButtonWideContent(
                    onClick = onAgree,
                    content = { InkText(text = "同意并使用", color = Color.White) }
                )
                Spacer(modifier = Modifier.height(10.dp))
                // 不同意 does not call onDecline; it only switches to step 2.
                InkButtonSecondary(
                    text = "不同意",
                    onClick = { showRetention = true },
                    fullWidth = true
                )
            } else {
                // 状态2：挽留提示
                Text(
                    text = "为保护您的个人信息安全,只有在您同意《用户协议》和《隐私政策》后," +
                        "我们才能为您提供服务。若仍不同意,将退出应用。",
                    color = colors.paperNew,
                    fontSize = 14.sp,
                    fontFamily = inkKaiFamily,
                    lineHeight = 22.sp
                )
                Spacer(modifier = Modifier.height(24.dp))
                // 此处仍可直接同意
                InkButtonWideContent(
                    onClick = onAgree,
                    content = { InkText(text = "同意并使用", color = Color.White) }
                )
                Spacer(modifier = Modifier.height(10.dp))
                // Only this button reaches onDecline.
                InkButtonSecondary(
                    text = "仍不同意,退出应用",
                    onClick = onDecline,
                    fullWidth = true
                )
            }
        }
    }
}

/**
 * 小尺寸的「我已阅读并同意《用户协议》和《隐私政策》」复选行。
 * 点方框切换勾选；点两个书名号打开详情页，不触发勾选。
 */
@Composable
fun PolicyConsentCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = InkWashTheme.colors
    // Kept locally, so opening a policy from the checkbox row needs nothing from the caller.
    var detailDoc by remember { mutableStateOf<PolicyDoc?>(null) }

    detailDoc?.let { doc ->
        PolicyDetailDialog(doc = doc, onDismiss = { detailDoc = null })
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox holds no state: a tap on the 18dp box only reports !checked, and its look
        // changes once the caller passes the new value back. Only the box is clickable; the link
        // text handles its own taps.
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(
                    if (checked) colors.cinnabar else Color.Transparent,
                    RoundedCornerShape(2.dp)
                )
                .border(
                    1.dp,
                    if (checked) colors.cinnabar else colors.inkWash,
                    RoundedCornerShape(2.dp)
                )
                .clickable { onCheckedChange(!checked) },
            contentAlignment = Alignment.Center
        ) {
            // The check mark is drawn only when checked; fill and border both turn cinnabar then,
            // and the border falls back to inkWash otherwise.
            if (checked) {
                Text(
                    text = "✓",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        LegalLinksInline(
            onOpen = { detailDoc = it },
            prefix = "我已阅读并同意",
            fontSize = 12.sp
        )
    }
}
