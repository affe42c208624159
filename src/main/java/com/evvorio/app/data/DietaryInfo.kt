/*
 * Groups recommended and avoided foods with recipe texts; every field defaults empty, so
 * DietaryInfo() needs no arguments.
 */
package com.evvorio.app.data

data class DietaryInfo(
    val recommendedFoods: List<String> = emptyList(),
    val avoidFoods: List<String> = emptyList(),
    val soupRecipe: String = "",
    val teaRecipe: String = "",
    val teaRecipeDetail: String = "",
    val dietaryPrinciple: String = ""
)
