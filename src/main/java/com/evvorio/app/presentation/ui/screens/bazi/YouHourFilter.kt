/*
 * Accepts an integer only in the half-open range 17 until 19, so 17 and 18 pass but 19 fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object YouHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it >= 17 && it < 19
            }
        }
