/*
 * Accepts an integer only in the half-open range 7 until 9, so 7 and 8 pass but 9 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object ChenHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 7 && it < 9
            }
        }
