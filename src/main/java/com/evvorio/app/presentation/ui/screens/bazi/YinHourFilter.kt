/*
 * Accepts an integer only in the half-open range 3 until 5, so 3 and 4 pass but 5 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object YinHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 3 && it < 5
            }
        }
