/*
 * Holds a category's name, optional score, color and icon value.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color

internal data class CategoryItem(val name: String, val score: Int?, val color: Color, val icon: Int)
