package com.evvorio.app.presentation.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 水墨国风调色板 — Material 3 ColorScheme 之外的专属颜色集合。
 */
data class InkWashColors(
    // ===== 墨色层级（由浓至淡，7 级） =====
    val inkDeepest: Color,
    val inkHeavy: Color,
    val inkDense: Color,
    val inkMedium: Color,
    val inkLight: Color,
    val inkWash: Color,
    val inkMist: Color,

    // ===== 纸色层级（由新至旧，5 级） =====
    val paperNew: Color,
    val paperAged: Color,
    val paperWeathered: Color,
    val paperFaded: Color,
    val paperGhost: Color,

    // ===== 朱砂层级（6 级） =====
    val cinnabar: Color,
    val cinnabarDeep: Color,
    val cinnabarLight: Color,
    val cinnabarMuted: Color,
    val cinnabarWash: Color,
    val cinnabarGlow: Color,

    // ===== 铜色层级（5 级） =====
    val bronze: Color,
    val bronzeDeep: Color,
    val bronzeLight: Color,
    val bronzeMuted: Color,
    val bronzeWash: Color,

    // ===== 五行（完整色 + muted 变体） =====
    val elementMetal: Color,
    val elementWood: Color,
    val elementWater: Color,
    val elementFire: Color,
    val elementEarth: Color,
    val elementMetalMuted: Color,
    val elementWoodMuted: Color,
    val elementWaterMuted: Color,
    val elementFireMuted: Color,
    val elementEarthMuted: Color,

    // ===== 语义色 =====
    val success: Color,
    val warning: Color,
    val error: Color,
    val info: Color,

    // ===== 星象深空 =====
    val nightSkyDark: Color,
    val nightSkyDeep: Color,
    val starGold: Color,

    // ===== 传统暖色 =====
    val peachBlossom: Color,
    val amber: Color,

    // ===== 冷渐变 =====
    val coolBlue: Color,
    val moistBlue: Color,
    val paleBlue: Color,

    // ===== 其他 =====
    val oliveDrab: Color,
    val ochre: Color
)
