/*
 * Accepts an integer only in the half-open range 15 until 17, so 15 and 16 pass but 17 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object ShenHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 15 && it < 17
            }
        }
