/*
 * Draws the 20dp icon for a password field from the shared showPassword state: while the password
 * is shown it offers the crossed-out eye to hide it, otherwise the open eye, with a matching
 * content description for accessibility.
 */
package com.evvorio.app.presentation.ui.screens.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun PasswordVisibilityIcon(
    colors: InkWashColors,
    showPassword: MutableState<Boolean>
) {
    // Reads showPassword.value, so the icon recomposes whenever the toggle flips it.
    Icon(
        imageVector = if (showPassword.value) {
            Icons.Default.VisibilityOff
        } else {
            Icons.Default.Visibility
        },
        contentDescription = if (showPassword.value) "隐藏密码" else "显示密码",
        modifier = Modifier.size(20.dp),
        tint = colors.paperWeathered
    )
}
