/*
 * Chooses the body for one Wenshi result tab and lays it out in a top-start column, passing the
 * shared view model, colors and current profile to each body.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evvorio.app.data.UserProfile
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * The profile State is read during composition, so a profile change recomposes the chosen body
 * with the new value.
 */
@Composable
internal fun WenshiTabColumn(
    tabIndex: Int,
    model: WenshiViewModel,
    colors: InkWashColors,
    context: Context,
    showLove: Boolean,
    onNavigateToBazi: () -> Unit,
    profile: State<UserProfile>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tab 1 is Qimen, tab 2 is love (Bazi when hidden), every other index is Bazi.
        when (tabIndex) {
            // Only the Qimen body receives the Android context.
            1 -> QimenTabContent(
                model,
                colors,
                context,
                profile.value
            )
            // With showLove false, index 2 renders Bazi, and syncResultTab moves the selection
            // from tab 2 to tab 1.
            2 -> if (showLove) {
                LoveTabContent(
                    model,
                    colors,
                    profile.value
                )
            } else {
                // The Bazi body alone gets the navigation callback.
                BaziTabContent(
                    model,
                    colors,
                    profile.value,
                    onNavigateToBazi
                )
            }
            else -> BaziTabContent(
                model,
                colors,
                profile.value,
                onNavigateToBazi
            )
        }
    }
}
