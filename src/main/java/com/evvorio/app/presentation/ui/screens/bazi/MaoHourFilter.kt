/*
 * Accepts an integer only in the half-open range 5 until 7, so 5 and 6 pass but 7 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object MaoHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 5 && it < 7
            }
        }
