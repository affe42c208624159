/*
 * Enumerates five decorative motif kinds; the constants carry no extra data.
 */
package com.evvorio.app.presentation.ui.components

enum class DecoMotif { TRIGRAM, RUYI, KEY_FRET, CLOUD_SCROLL, LOTUS }
