/*
 * Accepts an integer only in the half-open range 1 until 3, so 1 and 2 pass but 3 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object ChouHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 1 && it < 3
            }
        }
