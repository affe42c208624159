/*
 * Accepts an integer only in the half-open range 9 until 11, so 9 and 10 pass but 11 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object SiHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 9 && it < 11
            }
        }
