/*
 * Accepts only 0; 23, the other end of the day, is matched separately by LateZiHourFilter.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object EarlyZiHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it == 0
            }
        }
