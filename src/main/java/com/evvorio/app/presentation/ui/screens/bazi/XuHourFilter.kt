/*
 * Accepts an integer only in the half-open range 19 until 21, so 19 and 20 pass but 21 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object XuHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 19 && it < 21
            }
        }
