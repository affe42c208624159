package com.evvorio.app.presentation.ui.screens.asterism

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.evvorio.app.data.CelestialApiService
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.UserProfileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Renders the current daily sign into a share card image and opens the system share sheet.
private fun shareSign(
    activity: Activity?,
    scope: kotlinx.coroutines.CoroutineScope,
    getSign: () -> CelestialSignResponse?,
    isSharing: () -> Boolean,
    setSharing: (Boolean) -> Unit,
    context: Context
) {
    val currentSign = getSign() ?: return
    val currentActivity = activity ?: return
    // Checked and set before launching, so repeated taps while a share is in progress are ignored
    // instead of rendering several cards.
    if (isSharing()) return
    setSharing(true)

    scope.launch {
        try {
            val template = withContext(Dispatchers.IO) { currentSign.let(::shareTemplate) }
            val userName = withContext(Dispatchers.IO) {
                // A missing profile or blank name falls back to "Guest".
                UserProfileManager.loadProfile(context)?.name
                    ?.takeIf { it.isNotBlank() }
                    ?: "Guest"
            }
            val shareData = AsterismShareCardData.from(currentSign, template, userName)
            val uri = captureAsterismShareCard(
                activity = currentActivity,
                data = shareData
            )

            if (uri != null) {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "image/png"
                    // Lets the receiving app read the image URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(shareIntent, "分享今日星象"))
            } else {
                Toast.makeText(context, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } finally {
            // Runs even on failure or cancellation, so the sharing flag is never left stuck at
            // true.
            setSharing(false)
        }
    }
}

// Requests the daily sign using the birth data from the saved user profile, if any.
private fun loadSign(
    scope: kotlinx.coroutines.CoroutineScope,
    setIsLoading: (Boolean) -> Unit,
    context: Context,
    setSign: (CelestialSignResponse?) -> Unit
) {
    setIsLoading(true)
    scope.launch(Dispatchers.IO) {
        val profile = UserProfileManager.loadProfile(context)
        CelestialApiService.getDailySign(
            birthDate = profile?.birthDate?.toString(),
            birthTime = profile?.birthTime?.let { "%02d:%02d:00".format(it.hour, it.minute) },
            gender = profile?.genderType?.name,
            callback = { result ->
                launch(Dispatchers.Main) {
                    // A failed request yields null, which replaces any previously shown sign.
                    setSign(result.getOrNull())
                    setIsLoading(false)
                }
            }
        )
    }
}
