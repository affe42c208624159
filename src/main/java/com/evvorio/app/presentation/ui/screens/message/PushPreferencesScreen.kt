/*
 * Shows and edits the signed-in user's push notification settings: it loads them once from
 * PushApiService and writes each change back as a partial PushPreferencesUpdate. Remembered
 * Compose state drives the screen. prefs feeds the list, isLoading picks between the loader, the
 * error text and the list, and the time-picker fields record which time is being edited and where
 * the picker starts. Each switch or time change updates prefs at once and then sends only the
 * changed field. A failed save restores the preferences from before the change and shows a
 * snackbar. After loading, a device time zone that differs from the stored one is written locally
 * and sent to the server, and this change is never rolled back.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushPreferences
import com.evvorio.app.data.PushPreferencesUpdate
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 推送偏好设置页面
 *
 * 允许用户配置推送开关、推送时间、免打扰时段。
 * 时区只读展示。
 */
@Composable
fun PushPreferencesScreen(
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Stays null while loading, after a failed load, and when no user is signed in; the body tells
    // these cases apart only through isLoading.
    var prefs by remember { mutableStateOf<PushPreferences?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Key for the time field the open picker edits. The confirm handler matches it against four
    // literal names in two when blocks, so a new time row must use the same string in its onClick
    // and in both blocks.
    var timePickerField by remember { mutableStateOf("") }
    // Picker start hour and minute, set by a time row's onClick just before showTimePicker turns
    // true.
    var timePickerInitHour by remember { mutableIntStateOf(7) }
    var timePickerInitMinute by remember { mutableIntStateOf(0) }

    // Read once, when the screen is first composed. A user signing in or out while the screen
    // stays open is seen neither by the load nor by updatePref.
    val userId = remember { TokenManager.getUserInfo(context)?.id }

    // Keyed on Unit, so the load runs once each time the screen enters composition and is
    // cancelled if the screen leaves first.
    LaunchedEffect(Unit) {
        // With no user the list is never fetched. Clearing isLoading while prefs is still null
        // makes the body show the load-failure text.
        if (userId == null) {
            AppLogger.d("[Push] PushPreferences — not logged in, skipping load")
            isLoading = false
            return@LaunchedEffect
        }
        AppLogger.d("[Push] PushPreferences — loading preferences")
        val result = withContext(Dispatchers.IO) {
            // suspendCoroutine turns the callback API into a suspending call. The coroutine
            // resumes only when getPreferences invokes its callback, and that callback must fire
            // exactly once, because resuming twice throws.
            suspendCoroutine<PushPreferences?> { cont ->
                PushApiService.getPreferences { loaded -> cont.resume(loaded) }
            }
        }
        if (result != null) {
            AppLogger.d("[Push] PushPreferences — loaded: dailyFortune=${result.dailyFortuneEnabled}, time=${result.dailyFortuneTime}, quiet=${result.quietHoursStart}-${result.quietHoursEnd}")
        } else {
            AppLogger.e("[Push] PushPreferences — failed to load preferences")
        }
        prefs = result
        isLoading = false

        // Auto-sync timezone if changed
        val deviceTz = TimeZone.getDefault().id
        if (result != null && result.timezone != deviceTz) {
            AppLogger.d("[Push] PushPreferences — syncing timezone ${result.timezone} → $deviceTz")
            // 更新本地显示，但不等 API 返回
            prefs = result.copy(timezone = deviceTz)
            // 发请求同步到服务端
            withContext(Dispatchers.IO) {
                // Only the timezone field is sent. A failure is logged and nothing else happens,
                // so prefs keeps showing the device zone.
                PushApiService.updatePreferences(PushPreferencesUpdate(timezone = deviceTz)) { success ->
                    if (!success) {
                        AppLogger.e("[Push] PushPreferences — timezone sync failed")
                    }
                }
            }
        }
    }

    // Sends one partial update. oldPrefs is the full snapshot to restore if the server reports
    // failure. The caller must apply its optimistic change to prefs itself, because this function
    // writes prefs only when rolling back.
    fun updatePref(update: PushPreferencesUpdate, oldPrefs: PushPreferences?) {
        // With no user nothing is sent, and any optimistic change the caller made stays in prefs.
        if (userId == null) return
        AppLogger.d("[Push] PushPreferences — updating: $update")
        scope.launch(Dispatchers.IO) {
            PushApiService.updatePreferences(update) { success ->
                if (!success) {
                    AppLogger.e("[Push] PushPreferences — update failed: revert")
                    // 回滚乐观更新：恢复修改前的值
                    prefs = oldPrefs
                    // showSnackbar suspends until the message is dismissed, so it runs in its own
                    // coroutine in the screen scope rather than inside the service callback.
                    scope.launch {
                        snackbarHostState.showSnackbar("设置保存失败，已恢复")
                    }
                }
            }
        }
    }

    // The Box stacks the SnackbarHost over the scrolling column, so messages stay at the bottom of
    // the screen whatever part of the list is in view.
    Box(modifier = Modifier.fillMaxSize()) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = dimensions.screenPadding)
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // 标题栏
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onNavigateBack) {
                Icon(
                    painter = painterResource(InkIcons.arrowBack),
                    contentDescription = "返回",
                    tint = colors.paperNew
                )
            }
            Text(
                text = "推送设置",
                modifier = Modifier.weight(1f),
                color = colors.bronze,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp
                )
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Three outcomes: the loader while fetching, the failure text when prefs is null (failed
        // load or no user), and otherwise the editable list.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                contentAlignment = Alignment.Center
            ) {
                YaoLineLoader(color = colors.bronze)
            }
        } else if (prefs == null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("加载偏好设置失败", color = colors.paperAged, fontFamily = inkKaiFamily)
            }
        } else {
            // prefs is a delegated state property, so Kotlin cannot smart-cast it. Reading it into
            // a local gives a non-null snapshot for this pass, and the elvis return leaves the
            // Column body if it is null.
            val currentPrefs = prefs ?: return@Column

            // 推送开关组
            SectionTitle("推送通知")

            // Pattern shared by every switch: copy prefs with the new value so the UI updates at
            // once, then send only that field. currentPrefs, captured in this composition, is
            // passed as the value to restore on failure.
            PreferenceSwitch(
                title = "每日运势推送",
                subtitle = "每天定时推送你的运势分析",
                checked = currentPrefs.dailyFortuneEnabled,
                onCheckedChange = {
                    prefs = prefs?.copy(dailyFortuneEnabled = it)
                    updatePref(PushPreferencesUpdate(dailyFortuneEnabled = it), currentPrefs)
                }
            )

            // Seeds the picker from an "HH:mm" string. "07:30" splits into hour 7 and minute 30.
            // "7" has no colon and gives hour 7, minute 0. An unparsable hour falls back to 7, and
            // a null prefs uses "07:00".
            PreferenceTimeItem(
                title = "推送时间",
                time = currentPrefs.dailyFortuneTime,
                onClick = {
                    timePickerField = "dailyFortuneTime"
                    val timeStr = prefs?.dailyFortuneTime ?: "07:00"
                    val parts = timeStr.split(":")
                    timePickerInitHour = parts.getOrNull(0)?.toIntOrNull() ?: 7
                    timePickerInitMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0
                    showTimePicker = true
                }
            )

            PreferenceSwitch(
                title = "流辰提醒",
                subtitle = "时辰变更时推送提醒",
                checked = currentPrefs.liuchenReminderEnabled,
                onCheckedChange = {
                    prefs = prefs?.copy(liuchenReminderEnabled = it)
                    updatePref(PushPreferencesUpdate(liuchenReminderEnabled = it), currentPrefs)
                }
            )

            PreferenceSwitch(
                title = "大运交接提醒",
                subtitle = "大运变更时推送通知",
                checked = currentPrefs.dayunChangeEnabled,
                onCheckedChange = {
                    prefs = prefs?.copy(dayunChangeEnabled = it)
                    updatePref(PushPreferencesUpdate(dayunChangeEnabled = it), currentPrefs)
                }
            )

            PreferenceSwitch(
                title = "吉方/宜忌提醒",
                subtitle = "每日吉方和宜忌事项推送",
                checked = currentPrefs.favorableDirectionEnabled,
                onCheckedChange = {
                    prefs = prefs?.copy(favorableDirectionEnabled = it)
                    updatePref(PushPreferencesUpdate(favorableDirectionEnabled = it), currentPrefs)
                }
            )

            PreferenceSwitch(
                title = "每日一签",
                subtitle = "每天定时推送今日签文",
                checked = currentPrefs.dailySignEnabled,
                onCheckedChange = {
                    prefs = prefs?.copy(dailySignEnabled = it)
                    updatePref(PushPreferencesUpdate(dailySignEnabled = it), currentPrefs)
                }
            )

            // Same parsing as the push time, with 09:00 and hour 9 as the fallbacks.
            PreferenceTimeItem(
                title = "抽签时间",
                time = currentPrefs.dailySignTime,
                onClick = {
                    timePickerField = "dailySignTime"
                    val timeStr = prefs?.dailySignTime ?: "09:00"
                    val parts = timeStr.split(":")
                    timePickerInitHour = parts.getOrNull(0)?.toIntOrNull() ?: 9
                    timePickerInitMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0
                    showTimePicker = true
                }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // 免打扰时段
            SectionTitle("免打扰")

            // Fallback is 22:00. The start may be later than the end, as in 22:00 to 07:00, and no
            // ordering between the two is checked here.
            PreferenceTimeItem(
                title = "免打扰开始",
                time = currentPrefs.quietHoursStart,
                onClick = {
                    timePickerField = "quietHoursStart"
                    val timeStr = prefs?.quietHoursStart ?: "22:00"
                    val parts = timeStr.split(":")
                    timePickerInitHour = parts.getOrNull(0)?.toIntOrNull() ?: 22
                    timePickerInitMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0
                    showTimePicker = true
                }
            )

            // Fallback is 07:00; parsed the same way as the other time rows.
            PreferenceTimeItem(
                title = "免打扰结束",
                time = currentPrefs.quietHoursEnd,
                onClick = {
                    timePickerField = "quietHoursEnd"
                    val timeStr = prefs?.quietHoursEnd ?: "07:00"
                    val parts = timeStr.split(":")
                    timePickerInitHour = parts.getOrNull(0)?.toIntOrNull() ?: 7
                    timePickerInitMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0
                    showTimePicker = true
                }
            )

            // 时区（只读）
            PreferenceInfoItem(
                title = "时区",
                value = currentPrefs.timezone,
                subtitle = "跟随设备，决定上述时间的实际推送时刻"
            )

            // Extra space after the last card so it can scroll clear of the area where the
            // snackbar appears.
            Spacer(modifier = Modifier.height(80.dp))
        }
    }

        // Aligned to the bottom center of the outer Box, outside the scrolling column, so it does
        // not scroll with the content.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    } // end Box

    // 时间选择器 AlertDialog
    if (showTimePicker) {
        // Compose forgets a remember inside this if when the dialog closes. Each opening therefore
        // builds a fresh picker state from the start values just set, instead of reusing the
        // previous time.
        val pickerTimeState = rememberTimePickerState(
            initialHour = timePickerInitHour,
            initialMinute = timePickerInitMinute
        )

        // Confirm formats the picked time with %02d, so hour 7 and minute 5 give "07:05".
        // updatePref receives prefs before the optimistic assignment below, so the restore value
        // is the pre-change state. An unknown field key sends an empty update and leaves prefs as
        // it is. Cancel and outside taps only close the dialog.
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val h = pickerTimeState.hour
                        val m = pickerTimeState.minute
                        val timeStr = String.format("%02d:%02d", h, m)
                        updatePref(
                            when (timePickerField) {
                                "dailyFortuneTime" -> PushPreferencesUpdate(dailyFortuneTime = timeStr)
                                "dailySignTime" -> PushPreferencesUpdate(dailySignTime = timeStr)
                                "quietHoursStart" -> PushPreferencesUpdate(quietHoursStart = timeStr)
                                "quietHoursEnd" -> PushPreferencesUpdate(quietHoursEnd = timeStr)
                                else -> PushPreferencesUpdate()
                            },
                            prefs
                        )
                        // 乐观更新 UI
                        prefs = when (timePickerField) {
                            "dailyFortuneTime" -> prefs?.copy(dailyFortuneTime = timeStr)
                            "dailySignTime" -> prefs?.copy(dailySignTime = timeStr)
                            "quietHoursStart" -> prefs?.copy(quietHoursStart = timeStr)
                            "quietHoursEnd" -> prefs?.copy(quietHoursEnd = timeStr)
                            else -> prefs
                        }
                        showTimePicker = false
                    }
                ) {
                    // Confirm label, in the theme's bronze accent like the values it writes.
                    Text("确认", color = colors.bronze)
                }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) {
                    Text("取消", color = colors.paperAged)
                }
            },
            title = { Text("选择时间", color = colors.paperNew, fontFamily = inkKaiFamily) },
            text = {
                TimePicker(state = pickerTimeState)
            },
            containerColor = colors.inkDense
        )
    }
}

/**
 * Bold section heading in the Kai font family, with vertical padding to separate groups of cards.
 */
@Composable
private fun SectionTitle(title: String) {
    val colors = InkWashTheme.colors
    Text(
        text = title,
        modifier = Modifier.padding(vertical = 8.dp),
        color = colors.paperNew,
        style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
        fontWeight = FontWeight.Bold
    )
}

/**
 * Stateless switch card. The switch shows exactly the checked value passed in and reports flips
 * through onCheckedChange, so it moves only when the caller changes the state it passes back.
 */
@Composable
private fun PreferenceSwitch(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    val colors = InkWashTheme.colors

    InkCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        variant = InkCardVariant.Standard
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the remaining width, so long subtitles wrap instead
            // of pushing the switch off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = colors.paperNew,
                    style = MaterialTheme.typography.bodyLarge.copy(fontFamily = inkKaiFamily)
                )
                Text(
                    text = subtitle,
                    color = colors.paperAged,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
                )
            }
            // Checked uses the theme's success color for the track; unchecked uses muted paper and
            // ink tones.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colors.paperNew,
                    checkedTrackColor = colors.success,
                    uncheckedThumbColor = colors.paperAged,
                    uncheckedTrackColor = colors.inkLight
                )
            )
        }
    }
}

/**
 * Read-only card laid out like PreferenceSwitch, with a value text in place of the switch and no
 * click handling.
 */
@Composable
private fun PreferenceInfoItem(
    title: String,
    value: String,
    subtitle: String
) {
    val colors = InkWashTheme.colors

    InkCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        variant = InkCardVariant.Standard
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = colors.paperNew,
                    style = MaterialTheme.typography.bodyLarge.copy(fontFamily = inkKaiFamily)
                )
                Text(
                    text = subtitle,
                    color = colors.paperAged,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
                )
            }
            Text(
                text = value,
                color = colors.bronze,
                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
            )
        }
    }
}

/**
 * Card whose whole row opens the caller's picker. The time string is shown exactly as passed, with
 * no format check.
 */
@Composable
private fun PreferenceTimeItem(
    title: String,
    time: String,
    onClick: () -> Unit
) {
    val colors = InkWashTheme.colors

    InkCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        variant = InkCardVariant.Standard
    ) {
        // clickable sits on the Row inside the card, so the tap area is the row's content area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colors.paperNew,
                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = inkKaiFamily)
            )
            Text(
                text = time,
                color = colors.bronze,
                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = inkKaiFamily),
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.width(4.dp))
            // contentDescription is null, so the chevron is skipped by accessibility services; the
            // row's title and time carry the meaning.
            Icon(
                painter = painterResource(InkIcons.chevronRight),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.paperWeathered
            )
        }
    }
}
