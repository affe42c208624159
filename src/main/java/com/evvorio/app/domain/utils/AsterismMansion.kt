package com.evvorio.app.domain.utils

/**
 * Represents a single Mansion (宿) in the Four Symbols (四象) system.
 */
data class AsterismMansion(
    /**
     * The traditional single-character Mansion name (e.g., "角", "亢", "房").
     */
    val name: String,

    /**
     * The full display name: the character followed by its element
     * and animal (e.g., "角木蛟", "亢金龙").
     */
    val fullName: String,

    /**
     * The body part of the symbol's animal this Mansion represents
     * (e.g., "龙角", "朱雀首").
     */
    val bodyPart: String,

    /**
     * Ecliptic longitude in degrees.
     * Represents the Mansion's position along the ecliptic.
     */
    val orbitalDeg: Double,

    /**
     * Ecliptic latitude in degrees.
     * Represents the Mansion's vertical offset from the ecliptic plane.
     */
    val yPct: Double,

    /**
     * Brightness value of the Mansion.
     */
    val glowIntensity: Float,

    /**
     * Display symbol of the Mansion.
     */
    val symbolChar: String,
)
