/*
 * Content for the save button: while the updating flag is set it shows a small YaoLineLoader in
 * the paper colour, otherwise the save label in the Kai font.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 保存按钮内容：保存中显示爻线加载器，否则显示「保存信息」文字。
 */
class ProfileSaveButtonContent internal constructor(
    private val colors: InkWashColors,
    private val isUpdatingState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading the state here makes this content recompose when a save starts or ends.
        if (isUpdatingState.value) {
            YaoLineLoader(size = YaoLoaderSize.SMALL, color = colors.paperNew)
        } else {
            Text(
                text = "保存信息",
                fontFamily = inkKaiFamily
            )
        }
    }
}
