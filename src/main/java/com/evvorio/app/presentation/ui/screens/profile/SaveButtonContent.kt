/*
 * Supplies the save button's composable body: a small loader while an update runs, and the label
 * otherwise.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class SaveButtonContent(
    private val colors: InkWashColors,
    private val isUpdating: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading isUpdating.value during composition makes the button recompose whenever
        // SaveCompletionHandler or StartUpdateAction changes the flag.
        if (isUpdating.value) {
            YaoLineLoader(
                size = YaoLoaderSize.SMALL,
                color = colors.paperNew
            )
        } else {
            Text("保存", fontFamily = inkKaiFamily)
        }
    }
}
