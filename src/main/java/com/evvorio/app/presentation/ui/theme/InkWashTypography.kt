/*
 * Defines the font families and the Material 3 type scale for the ink-wash theme. Two bundled
 * faces are loaded from resources: a brush face, used only by the feature-title style, and a kai
 * face, which backs every Typography slot and is re-exported under several alias names. Sans and
 * mono point to the platform default families. The @JvmField and @JvmName declarations expose the
 * same objects to Java under lowercase names, so both spellings reach one instance.
 */
package com.evvorio.app.presentation.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.evvorio.app.R

val InkBrushFamily = FontFamily(
    Font(R.font.lxgw_zhenkai_regular, FontWeight.Normal),
)
@JvmField val inkBrushFamily = InkBrushFamily

/**
 * Bold is mapped to the medium file, so any Bold style on this family, such as the display slots,
 * renders with the medium file, because no heavier file is registered; SemiBold has no entry of
 * its own and is resolved by Compose's weight matching.
 */
val InkKaiFamily = FontFamily(
    Font(R.font.lxgw_wenkai_regular, FontWeight.Normal),
    Font(R.font.lxgw_wenkai_medium, FontWeight.Medium),
    Font(R.font.lxgw_wenkai_medium, FontWeight.Bold),
)
@JvmField val inkKaiFamily = InkKaiFamily

/**
 * Java callers see this as inkKaiFamilyOf(), while Kotlin callers use getInkKaiFamily().
 */
@JvmName("inkKaiFamilyOf")
fun getInkKaiFamily(): FontFamily = InkKaiFamily

/** The handwritten (kai) face used by the chat headings. */
val InkWashHandwritingFamily = InkKaiFamily

val InkSerifFamily = InkKaiFamily

val InkSansFamily = androidx.compose.ui.text.font.FontFamily.SansSerif

val InkMonoFamily = androidx.compose.ui.text.font.FontFamily.Monospace

/**
 * The brush family registers only Normal, so this style keeps Normal weight; its line height is
 * 1.5 times the size (28 to 42).
 */
val InkFeatureTitleStyle = TextStyle(
    fontSize = 28.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = InkBrushFamily,
    letterSpacing = 3.sp,
    lineHeight = 42.sp,
)

/**
 * Display line heights are 1.5 times the font size (36 to 54, 30 to 45, 26 to 39), and the other
 * slots are spaced slightly tighter.
 */
val InkWashTypography = Typography(
    displayLarge  = TextStyle(fontSize = 36.sp, fontWeight = FontWeight.Bold,      fontFamily = InkKaiFamily, letterSpacing = 4.sp,  lineHeight = 54.sp),
    displayMedium = TextStyle(fontSize = 30.sp, fontWeight = FontWeight.Bold,      fontFamily = InkKaiFamily, letterSpacing = 3.sp,  lineHeight = 45.sp),
    displaySmall  = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold,      fontFamily = InkKaiFamily, letterSpacing = 2.sp,  lineHeight = 39.sp),
    headlineLarge = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold,  fontFamily = InkKaiFamily, letterSpacing = 1.5.sp, lineHeight = 38.sp),
    headlineMedium= TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold,  fontFamily = InkKaiFamily, letterSpacing = 1.sp,  lineHeight = 32.sp),
    headlineSmall = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium,    fontFamily = InkKaiFamily, letterSpacing = 0.5.sp,lineHeight = 29.sp),
    titleLarge    = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium,    fontFamily = InkKaiFamily, letterSpacing = 0.5.sp,lineHeight = 28.sp),
    titleMedium   = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium,    fontFamily = InkKaiFamily, letterSpacing = 0.3.sp,lineHeight = 26.sp),
    titleSmall    = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium,    fontFamily = InkKaiFamily, letterSpacing = 0.2.sp,lineHeight = 22.sp),
    bodyLarge     = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal,    fontFamily = InkKaiFamily, letterSpacing = 0.3.sp,lineHeight = 28.sp),
    bodyMedium    = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal,     fontFamily = InkKaiFamily, letterSpacing = 0.2.sp,lineHeight = 24.sp),
    bodySmall     = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal,     fontFamily = InkKaiFamily, letterSpacing = 0.1.sp,lineHeight = 20.sp),
    labelLarge    = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium,     fontFamily = InkKaiFamily, letterSpacing = 0.3.sp,lineHeight = 20.sp),
    labelMedium   = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium,     fontFamily = InkKaiFamily, letterSpacing = 0.3.sp,lineHeight = 18.sp),
    labelSmall    = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium,     fontFamily = InkKaiFamily, letterSpacing = 0.2.sp,lineHeight = 16.sp),
)
@JvmField val inkWashTypography = InkWashTypography
