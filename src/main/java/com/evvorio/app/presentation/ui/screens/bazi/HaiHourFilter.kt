/*
 * Accepts an integer only in the half-open range 21 until 23, so 21 and 22 pass but 23 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object HaiHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 21 && it < 23
            }
        }
