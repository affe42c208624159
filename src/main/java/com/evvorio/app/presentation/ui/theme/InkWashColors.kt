package com.evvorio.app.presentation.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 墨韵水彩配色系统
 *
 * 水墨国风调色板 — Material 3 ColorScheme 之外的专属颜色集合。
 *
 * The palettes set the xuan/onXuan slots; screens read them under the ink/paper names below, one
 * name per slot (ink levels are the surfaces, paper levels the text on them).
 */
data class InkWashColors(
    // ── 宣纸系（背景层级）──
    val xuanBase: Color,
    val xuanLight: Color,
    val xuanDim: Color,
    val xuanDeep: Color,
    val xuanDeeper: Color,
    val xuanEdge: Color,
    val xuanMuted: Color,

    // ── 墨色系（文字层级）──
    val onXuan: Color,
    val onXuanVariant: Color,
    val onXuanMuted: Color,
    val onXuanSubtle: Color,
    val onXuanDisabled: Color,

    // ── 朱砂系 ──
    val cinnabar: Color,
    val cinnabarDeep: Color,
    val cinnabarLight: Color,
    val cinnabarMuted: Color,
    val cinnabarGlow: Color,
    val cinnabarGlowStrong: Color,

    // ── 青铜系 ──
    val bronze: Color,
    val bronzeDeep: Color,
    val bronzeLight: Color,
    val bronzeMuted: Color,
    val bronzeGlow: Color,
    val bronzeSubtle: Color,

    // ── 功能色 ──
    val functionGreen: Color,
    val functionBlue: Color,
    val functionRed: Color,
    val functionBrown: Color,
    val functionGray: Color,
    val functionGreenVariant: Color,
    val functionBlueVariant: Color,
    val functionRedVariant: Color,
    val functionBrownVariant: Color,

    // ── 语义色 ──
    val xuanSuccess: Color,
    val xuanWarning: Color,
    val xuanError: Color,
    val xuanInfo: Color,

    // ── 固定强调色（亮暗共用）──
    val accentNavy: Color,
    val accentNavyDeep: Color,
    val accentGold: Color,
    val accentPink: Color,
    val accentAmber: Color,
    val accentBlue: Color,
    val accentBlueLight: Color,
    val accentBlueLighter: Color,
    val accentOlive: Color,
    val accentOchre: Color
) {
    // ===== 墨色层级（由浓至淡，7 级） =====
    val inkDeepest: Color get() = xuanBase
    val inkHeavy: Color get() = xuanLight
    val inkDense: Color get() = xuanDim
    val inkMedium: Color get() = xuanDeep
    val inkLight: Color get() = xuanDeeper
    val inkWash: Color get() = xuanEdge
    val inkMist: Color get() = xuanMuted

    // ===== 纸色层级（由新至旧，5 级） =====
    val paperNew: Color get() = onXuan
    val paperAged: Color get() = onXuanVariant
    val paperWeathered: Color get() = onXuanMuted
    val paperFaded: Color get() = onXuanSubtle
    val paperGhost: Color get() = onXuanDisabled

    // ===== 朱砂层级（6 级） =====
    val cinnabarWash: Color get() = cinnabarGlow

    // ===== 铜色层级（5 级） =====
    val bronzeWash: Color get() = bronzeGlow

    // ===== 五行（完整色 + muted 变体） =====
    val elementMetal: Color get() = functionGray
    val elementWood: Color get() = functionGreen
    val elementWater: Color get() = functionBlue
    val elementFire: Color get() = functionRed
    val elementEarth: Color get() = functionBrown
    val elementMetalMuted: Color get() = functionGray
    val elementWoodMuted: Color get() = functionGreenVariant
    val elementWaterMuted: Color get() = functionBlueVariant
    val elementFireMuted: Color get() = functionRedVariant
    val elementEarthMuted: Color get() = functionBrownVariant

    // ===== 语义色 =====
    val success: Color get() = xuanSuccess
    val warning: Color get() = xuanWarning
    val error: Color get() = xuanError
    val info: Color get() = xuanInfo

    // ===== 星象深空 =====
    val nightSkyDark: Color get() = accentNavy
    val nightSkyDeep: Color get() = accentNavyDeep
    val starGold: Color get() = accentGold

    // ===== 传统暖色 =====
    val peachBlossom: Color get() = accentPink
    val amber: Color get() = accentAmber

    // ===== 冷渐变 =====
    val coolBlue: Color get() = accentBlue
    val moistBlue: Color get() = accentBlueLight
    val paleBlue: Color get() = accentBlueLighter

    // ===== 其他 =====
    val oliveDrab: Color get() = accentOlive
    val ochre: Color get() = accentOchre
}

/**
 * Dark palette. Glow entries carry alpha in the top byte: 0x26 is 38/255, about 15%; 0x4D is about
 * 30%; 0x1F is about 12%. The semantic slots repeat other values (success = functionGreen, warning
 * = bronze, error = cinnabar, info = functionBlue), so editing one base colour means editing its
 * copy too.
 */
fun inkWashDarkColors(): InkWashColors = InkWashColors(
    // 宣纸系（暗色）
    xuanBase = Color(0xFF141210),
    xuanLight = Color(0xFF1C1917),
    xuanDim = Color(0xFF252220),
    xuanDeep = Color(0xFF302C29),
    xuanDeeper = Color(0xFF3D3835),
    xuanEdge = Color(0xFF4A4541),
    xuanMuted = Color(0xFF5C5650),

    // 墨色系（暗色）
    onXuan = Color(0xFFF2E8D5),
    onXuanVariant = Color(0xFFD4C8B0),
    onXuanMuted = Color(0xFFA89A84),
    onXuanSubtle = Color(0xFF7A6E5C),
    onXuanDisabled = Color(0xFF5A5044),

    // 朱砂系（暗色，光晕带 alpha）
    cinnabar = Color(0xFFC04A3A),
    cinnabarDeep = Color(0xFF993A2E),
    cinnabarLight = Color(0xFFD4695B),
    cinnabarMuted = Color(0xFF8A3D32),
    cinnabarGlow = Color(0x26C04A3A),
    cinnabarGlowStrong = Color(0x4DC04A3A),

    // 青铜系（暗色）
    bronze = Color(0xFFB08A3E),
    bronzeDeep = Color(0xFF8C6E30),
    bronzeLight = Color(0xFFCCA855),
    bronzeMuted = Color(0xFF7A6230),
    bronzeGlow = Color(0x1FB08A3E),
    bronzeSubtle = Color(0xFFB8A67A),

    // 功能色（暗色）
    functionGreen = Color(0xFF5A7A56),
    functionBlue = Color(0xFF4A6878),
    functionRed = Color(0xFFB85A48),
    functionBrown = Color(0xFF8A7250),
    functionGray = Color(0xFF8A7E62),
    functionGreenVariant = Color(0xFF4A6648),
    functionBlueVariant = Color(0xFF3C5664),
    functionRedVariant = Color(0xFF964A3C),
    functionBrownVariant = Color(0xFF6E5C42),

    // 语义色（暗色）
    xuanSuccess = Color(0xFF5A7A56),
    xuanWarning = Color(0xFFB08A3E),
    xuanError = Color(0xFFC04A3A),
    xuanInfo = Color(0xFF4A6878),

    // 固定强调色
    accentNavy = Color(0xFF1A2230),
    accentNavyDeep = Color(0xFF0F1620),
    accentGold = Color(0xFFD4A854),
    accentPink = Color(0xFFEC4899),
    accentAmber = Color(0xFFF59E0B),
    accentBlue = Color(0xFF5B8DEF),
    accentBlueLight = Color(0xFF60A5FA),
    accentBlueLighter = Color(0xFF93C5FD),
    accentOlive = Color(0xFF6B8E23),
    accentOchre = Color(0xFFCC7722)
)

/**
 * Light palette. It keeps the same duplication as the dark one, and each glow repeats its base
 * RGB. Light glows are fainter: 0x1A is about 10%, 0x2E about 18%, and 0x14 about 8%. The accent
 * block is byte-for-byte identical to the dark palette.
 */
fun inkWashLightColors(): InkWashColors = InkWashColors(
    // 宣纸系（亮色）
    xuanBase = Color(0xFFF7F2EA),
    xuanLight = Color(0xFFFAF6EF),
    xuanDim = Color(0xFFF0EAE0),
    xuanDeep = Color(0xFFE8E0D4),
    xuanDeeper = Color(0xFFDDD5C8),
    xuanEdge = Color(0xFFC8C0B4),
    xuanMuted = Color(0xFFA89A88),

    // 墨色系（亮色）
    onXuan = Color(0xFF2C2418),
    onXuanVariant = Color(0xFF4A3E30),
    onXuanMuted = Color(0xFF6E5E4A),
    onXuanSubtle = Color(0xFF8A7E6C),
    onXuanDisabled = Color(0xFFA89888),

    // 朱砂系（亮色，光晕带 alpha）
    cinnabar = Color(0xFFB5422F),
    cinnabarDeep = Color(0xFF8C3226),
    cinnabarLight = Color(0xFFD46050),
    cinnabarMuted = Color(0xFFA04438),
    cinnabarGlow = Color(0x1AB5422F),
    cinnabarGlowStrong = Color(0x2EB5422F),

    // 青铜系（亮色）
    bronze = Color(0xFF9A7830),
    bronzeDeep = Color(0xFF7A6028),
    bronzeLight = Color(0xFFC09840),
    bronzeMuted = Color(0xFF8A7040),
    bronzeGlow = Color(0x149A7830),
    bronzeSubtle = Color(0xFFA89668),

    // 功能色（亮色）
    functionGreen = Color(0xFF4E6E4A),
    functionBlue = Color(0xFF3E5C6C),
    functionRed = Color(0xFFAA5040),
    functionBrown = Color(0xFF7E6844),
    functionGray = Color(0xFF8A7E62),
    functionGreenVariant = Color(0xFF3E5A3C),
    functionBlueVariant = Color(0xFF324E5A),
    functionRedVariant = Color(0xFF8E4234),
    functionBrownVariant = Color(0xFF645038),

    // 语义色（亮色）
    xuanSuccess = Color(0xFF4E6E4A),
    xuanWarning = Color(0xFF9A7830),
    xuanError = Color(0xFFB5422F),
    xuanInfo = Color(0xFF3E5C6C),

    // 固定强调色
    accentNavy = Color(0xFF1A2230),
    accentNavyDeep = Color(0xFF0F1620),
    accentGold = Color(0xFFD4A854),
    accentPink = Color(0xFFEC4899),
    accentAmber = Color(0xFFF59E0B),
    accentBlue = Color(0xFF5B8DEF),
    accentBlueLight = Color(0xFF60A5FA),
    accentBlueLighter = Color(0xFF93C5FD),
    accentOlive = Color(0xFF6B8E23),
    accentOchre = Color(0xFFCC7722)
)

/** 当前使用的配色（固定为亮色） */
fun inkWashColors(): InkWashColors = inkWashLightColors()

/**
 * Changing a static local's provided value recomposes the whole subtree beneath it. This default
 * applies when no provider is present.
 */
val LocalInkWashColors = staticCompositionLocalOf { inkWashColors() }
