/*
 * Accepts only 23; 0 is matched separately by EarlyZiHourFilter, so the two never overlap.
 */
package com.evvorio.app.presentation.ui.screens.bazi

object LateZiHourFilter : (Int) -> Boolean {
            override fun invoke(it: Int): Boolean {
                return it == 23
            }
        }
