/*
 * Builds the light and dark Material 3 color schemes as top-level values with lightColorScheme and
 * darkColorScheme; any role not named here takes the library default. Both schemes follow one
 * pattern: the error roles copy the matching primary values, surface matches background,
 * surfaceTint matches primary, and the inverse surface pair swaps onSurface and surface. Changing
 * a primary color does not move error or the tint along with it, so each repeated value must be
 * edited everywhere it appears.
 */
package com.evvorio.app.presentation.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

// Ink-wash color schemes for the light and dark themes.

val InkWashLightColorScheme = lightColorScheme(
    primary = Color(0xFFB5422F),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFF5DDD8),
    onPrimaryContainer = Color(0xFF6E2A1F),

    secondary = Color(0xFF9A7830),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFF0E4C8),
    onSecondaryContainer = Color(0xFF5A4620),

    tertiary = Color(0xFF3E5C6C),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFD8E8F0),
    onTertiaryContainer = Color(0xFF1E3440),

    error = Color(0xFFB5422F),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFF5DDD8),
    onErrorContainer = Color(0xFF6E2A1F),

    background = Color(0xFFFAF6EF),
    onBackground = Color(0xFF2C2418),

    surface = Color(0xFFFAF6EF),
    onSurface = Color(0xFF2C2418),
    surfaceVariant = Color(0xFFF0EAE0),
    onSurfaceVariant = Color(0xFF4A3E30),
    surfaceTint = Color(0xFFB5422F),

    inverseSurface = Color(0xFF2C2418),
    inverseOnSurface = Color(0xFFFAF6EF),
    inversePrimary = Color(0xFFD46050),

    outline = Color(0xFFC8C0B4),
    outlineVariant = Color(0xFFDDD5C8),
    scrim = Color(0xFF000000),
)
@JvmField val inkWashLightColorScheme = InkWashLightColorScheme

/**
 * Unlike the light scheme's white, the on-primary, on-secondary, on-tertiary and on-error roles
 * here use the same tone as onBackground.
 */
val InkWashDarkColorScheme = darkColorScheme(
    primary = Color(0xFFC04A3A),
    onPrimary = Color(0xFFF2E8D5),
    primaryContainer = Color(0xFF3D2420),
    onPrimaryContainer = Color(0xFFD4695B),

    secondary = Color(0xFFB08A3E),
    onSecondary = Color(0xFFF2E8D5),
    secondaryContainer = Color(0xFF352C1C),
    onSecondaryContainer = Color(0xFFCCA855),

    tertiary = Color(0xFF4A6878),
    onTertiary = Color(0xFFF2E8D5),
    tertiaryContainer = Color(0xFF1E2C34),
    onTertiaryContainer = Color(0xFF7A9CAC),

    error = Color(0xFFC04A3A),
    onError = Color(0xFFF2E8D5),
    errorContainer = Color(0xFF3D2420),
    onErrorContainer = Color(0xFFD4695B),

    background = Color(0xFF1C1917),
    onBackground = Color(0xFFF2E8D5),

    surface = Color(0xFF1C1917),
    onSurface = Color(0xFFF2E8D5),
    surfaceVariant = Color(0xFF252220),
    onSurfaceVariant = Color(0xFFD4C8B0),
    surfaceTint = Color(0xFFC04A3A),

    inverseSurface = Color(0xFFF2E8D5),
    inverseOnSurface = Color(0xFF1C1917),
    inversePrimary = Color(0xFF993A2E),

    outline = Color(0xFF4A4541),
    outlineVariant = Color(0xFF3D3835),
    scrim = Color(0xFF000000),
)
