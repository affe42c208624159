/*
 * Builds the two sky cards for the home page. AsterismCard fetches today's mansion sign once, off
 * the main thread, from the saved birth profile. It shows a waiting text, a not-generated text or
 * the sign itself. Its share seal passes the Activity to triggerAsterismShareFromHome and sends
 * the busy flag both to local state and to the parent. MoonEntryCard shows the compact moon-phase
 * content and shares today's phase and moon age as plain text through the system chooser. Both
 * cards report a missing Activity through onError.
 */
package com.evvorio.app.presentation.ui.screens.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.CelestialApiService
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 天象页：今日星宿签（按命主出生资料向 /xiu/daily-sign 取签）与分享印。
 * [maxCardHeightDp] 为两页中最高者，使翻页时卡高不跳动。
 */
@Composable
fun AsterismCard(
    maxCardHeightDp: Dp,
    onExpandClick: () -> Unit,
    onSharingChanged: (Boolean) -> Unit,
    onError: (String) -> Unit,
) {
    val colors = InkWashTheme.colors
    val context = LocalContext.current
    // The Activity comes from the view's context. If that context is not an Activity, the cast
    // gives null and sharing only reports an error.
    val activity = LocalView.current.context as? Activity
    val scope = rememberCoroutineScope()
    // sign holds the fetched result. loaded turns true once the fetch has returned, even when the
    // result is null. isBusy drives the seal while a share is running.
    var sign by remember { mutableStateOf<CelestialSignResponse?>(null) }
    var loaded by remember { mutableStateOf(false) }
    var isBusy by remember { mutableStateOf(false) }

    // Keyed on Unit, so the request runs once each time the card enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        sign = withContext(Dispatchers.IO) {
            // When there is no profile, null is sent for birth date, birth time and gender.
            val profile = UserProfileManager.loadProfile(context)
            // getDailySign answers through its callback before it returns.
            var result: CelestialSignResponse? = null
            // Birth time is sent as HH:mm:00, so 7:05 becomes "07:05:00". The date is today's
            // LocalDate in its ISO yyyy-MM-dd string form.
            CelestialApiService.getDailySign(
                birthDate = profile?.birthDate?.toString(),
                birthTime = profile?.birthTime?.let { "%02d:%02d:00".format(it.hour, it.minute) },
                gender = profile?.gender,
                date = LocalDate.now().toString(),
            ) { result = it }
            result
        }
        // Set after sign is assigned, so the card shows the stargazing text until the request
        // finishes. Only then does a null sign read as not generated.
        loaded = true
    }

    Column(modifier = Modifier.fillMaxWidth().heightIn(min = maxCardHeightDp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "星象",
                style = MaterialTheme.typography.headlineMedium.copy(fontFamily = inkKaiFamily),
                color = colors.paperNew,
            )
            // Each busy change from the share call goes both to the local seal state and to the
            // parent.
            AsterismShareSeal(isBusy = isBusy) {
                if (activity == null) {
                    onError("分享失败，请稍后重试")
                } else {
                    triggerAsterismShareFromHome(activity, context, scope) { busy ->
                        isBusy = busy
                        onSharingChanged(busy)
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        val s = sign
        if (s == null) {
            Text(
                text = if (loaded) "星宿签暂未生成" else "观星中…",
                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                color = colors.paperWeathered,
            )
        } else {
            // Auspicious mansions are drawn in starGold and all others in cinnabar.
            Text(
                text = "今日值宿 · ${s.xiuFullName}",
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                fontWeight = FontWeight.Bold,
                color = if (s.xiuAuspicious) colors.starGold else colors.cinnabar,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = s.headline,
                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                color = colors.paperAged,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = s.advice,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                color = colors.paperWeathered,
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = "观二十八宿 ›",
            modifier = Modifier.clickable(onClick = onExpandClick),
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
            color = colors.info,
        )
    }
}

/**
 * 月相页：今日月相卡（[MoonPhaseCompactContent]）、月相详情入口与文字分享。
 */
@Composable
fun MoonEntryCard(
    onMoonPhaseClick: () -> Unit,
    onShareTextError: (String) -> Unit,
    activity: Activity?,
    onSharingChanged: (Boolean) -> Unit,
    onError: (String) -> Unit,
) {
    val colors = InkWashTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        MoonPhaseCompactContent()
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "月相详情 ›",
                modifier = Modifier.clickable(onClick = onMoonPhaseClick),
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
                color = colors.starGold,
            )
            // No isBusy is passed here, so this seal falls back to its default.
            AsterismShareSeal {
                if (activity == null) {
                    onError("分享失败，请稍后重试")
                    return@AsterismShareSeal
                }
                val today = LocalDate.now()
                // The moon age is formatted with one decimal under Locale.CHINA, so 12.34 days
                // reads as 12.3.
                val text = "今日月相：${MoonPhaseCalculator.getMoonPhase(today).displayName}，月龄 " +
                    String.format(Locale.CHINA, "%.1f", MoonPhaseCalculator.getMoonAge(today)) + " 天"
                // startActivity returns once the chooser is launched, so the busy flag stays true
                // only around this synchronous call. The finally block clears it even when no app
                // can take the text.
                onSharingChanged(true)
                try {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    activity.startActivity(Intent.createChooser(send, "分享今日月相"))
                } catch (e: ActivityNotFoundException) {
                    // A missing share target goes to onShareTextError, while the missing-Activity
                    // case above goes to onError.
                    onShareTextError("未找到可分享的应用")
                } finally {
                    onSharingChanged(false)
                }
            }
        }
    }
}
