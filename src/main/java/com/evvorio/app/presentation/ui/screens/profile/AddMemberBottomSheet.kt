/*
 * Collects a new family member's name, relation, gender, birth date and optional birth time in a
 * modal bottom sheet, then passes them to the caller as an AddFamilyMemberRequest. All form values
 * are remembered state inside AddMemberBottomSheet. Choosing a relation chip can overwrite the
 * gender. Two boolean flags open either the shared date picker or the private TimePickerDialog,
 * and each writes its choice back into that state. The only local check before submit is a
 * non-blank name, while the caller supplies isAdding and addError to disable the button and show
 * its own message.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.evvorio.app.data.AddFamilyMemberRequest
import com.evvorio.app.presentation.ui.components.InkButtonWideContent
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkChip
import com.evvorio.app.presentation.ui.components.InkDatePickerDialog
import com.evvorio.app.presentation.ui.components.InkTextField
import com.evvorio.app.presentation.ui.theme.InkKaiFamily
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.LocalTime
import kotlin.text.padStart

/**
 * The sheet never hides itself after a submit, and onDismiss fires only on the sheet's own dismiss
 * request, so the caller decides when to remove it. Form state is remembered, so it survives
 * recomposition but starts fresh each time the sheet enters composition.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AddMemberBottomSheet(
    isAdding: Boolean,
    addError: String?,
    onDismiss: () -> Unit,
    onSubmit: (AddFamilyMemberRequest) -> Unit,
) {
    val colors = InkWashTheme.colors
    // Skipping the partially expanded state makes the sheet open at full height instead of
    // stopping halfway over the form.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    var name by remember { mutableStateOf("") }
    var selectedRelation by remember { mutableStateOf("SPOUSE") }
    // Defaults to the same calendar day thirty years before today, so the date picker opens near a
    // plausible adult birth year.
    var birthDate by remember { mutableStateOf(LocalDate.now().minusYears(30)) }
    // Null means no time has been chosen: the time card shows an empty string and the request
    // carries a null birthTime.
    var birthTime by remember { mutableStateOf<LocalTime?>(null) }
    var gender by remember { mutableStateOf("MALE") }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Set only by the submit button when the name is blank, and cleared on every edit of the name
    // field.
    var nameError by remember { mutableStateOf<String?>(null) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.inkMedium,
    ) {
        // Scrolling lets the form stay reachable when its content is taller than the sheet, for
        // example with the error text shown on a small screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = "添加家庭成员",
                style = MaterialTheme.typography.titleMedium,
                color = colors.paperNew,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )

            // 姓名
            InkTextField(
                value = name,
                onValueChange = { name = it; nameError = null },
                label = "姓名",
                placeholder = "请输入姓名",
                isError = nameError != null,
                errorMessage = nameError,
                modifier = Modifier.fillMaxWidth(),
            )

            // 关系
            Text(
                text = "关系",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.paperNew,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Chips appear in relationLabels order. The stored key, not the label, is compared
                // with selectedRelation and later sent in the request. SPOUSE and OTHER match
                // neither branch, so they leave the current gender untouched. The gender chips
                // below can still override an implied gender afterwards.
                relationLabels.forEach { (key, label) ->
                    InkChip(
                        text = label,
                        selected = selectedRelation == key,
                        onClick = {
                            selectedRelation = key
                            // Relations that imply a gender also set it
                            when (key) {
                                "FATHER", "SON", "BROTHER" -> gender = "MALE"
                                "MOTHER", "DAUGHTER", "SISTER" -> gender = "FEMALE"
                            }
                        },
                    )
                }
            }

            // 性别
            Text(
                text = "性别",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.paperNew,
            )
            // The two gender chips write MALE or FEMALE directly, so gender always holds one of
            // those two values.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                InkChip(text = "男", selected = gender == "MALE", onClick = { gender = "MALE" })
                InkChip(text = "女", selected = gender == "FEMALE", onClick = { gender = "FEMALE" })
            }

            // 出生日期
            InkCard(
                modifier = Modifier.fillMaxWidth(),
                variant = InkCardVariant.Outlined,
                onClick = { showDatePicker = true },
            ) {
                // LocalDate.toString gives ISO form yyyy-MM-dd, the same string that is sent as
                // birthDate.
                Text(text = birthDate.toString(), color = colors.paperNew)
            }

            // 出生时辰
            InkCard(
                modifier = Modifier.fillMaxWidth(),
                variant = InkCardVariant.Outlined,
                onClick = { showTimePicker = true },
            ) {
                // Times come only from LocalTime.of(hour, minute), so seconds are zero and
                // toString gives HH:mm, for example 07:05.
                Text(
                    text = birthTime?.toString() ?: "",
                    color = colors.paperNew,
                )
            }

            // Error
            if (addError != null) {
                // The caller's error appears just above the submit button. It stays visible until
                // the caller passes null.
                Text(
                    text = addError,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.error,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 提交
            InkButtonWideContent(
                onClick = {
                    if (name.isBlank()) {
                        // isBlank treats a whitespace-only name such as three spaces as empty. A
                        // name that is not blank is sent as typed, surrounding spaces included.
                        nameError = "请输入姓名"
                    } else {
                        // birthLocation is always null because the form has no location input.
                        // Dates and times go out as their ISO strings.
                        onSubmit(
                            AddFamilyMemberRequest(
                                name = name,
                                relation = selectedRelation,
                                gender = gender,
                                birthDate = birthDate.toString(),
                                birthTime = birthTime?.toString(),
                                birthLocation = null,
                            )
                        )
                    }
                },
                enabled = !isAdding,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While the caller reports isAdding, the label becomes an ellipsis and the button
                // is disabled, so repeated taps cannot send the request twice.
                Text(if (isAdding) "..." else "提交")
            }
        }
    }

    // Date picker
    if (showDatePicker) {
        // The dialog is seeded with the current birthDate. Choosing a date stores it and closes
        // the dialog, while dismissing keeps the previous date.
        InkDatePickerDialog(
            initialDate = birthDate,
            title = "选择出生日期",
            onDateSelected = { date ->
                birthDate = date
                showDatePicker = false
            },
            onDismiss = { showDatePicker = false },
        )
    }

    // Time picker
    if (showTimePicker) {
        // With no time chosen yet, the picker starts at 12:00. Cancelling closes it and leaves
        // birthTime as it was, including null.
        TimePickerDialog(
            initialTime = birthTime ?: LocalTime.of(12, 0),
            onTimeSelected = { time ->
                birthTime = time
                showTimePicker = false
            },
            onDismiss = { showTimePicker = false },
        )
    }
}

/**
 * Hour and minute are edited in local state and passed out only when the user confirms. Because
 * they are remembered, initialTime is read only when the dialog first enters composition.
 */
@Composable
private fun TimePickerDialog(
    initialTime: LocalTime,
    onTimeSelected: (LocalTime) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = InkWashTheme.colors
    var hour by remember { mutableIntStateOf(initialTime.hour) }
    var minute by remember { mutableIntStateOf(initialTime.minute) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onTimeSelected(LocalTime.of(hour, minute)) }) {
                Text("确定", color = colors.cinnabar)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消", color = colors.cinnabar)
            }
        },
        title = {
            Text(
                text = "选择出生时辰",
                color = colors.paperNew,
                fontFamily = InkKaiFamily,
            )
        },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Hour
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Incrementing wraps past the end of the day: 23 becomes (23 + 1) % 24 = 0.
                    IconButton(onClick = { hour = (hour + 1) % 24 }) {
                        Text("▲", color = colors.cinnabar)
                    }
                    // padStart keeps two digits, so hour 7 is shown as 07.
                    Text(
                        text = hour.toString().padStart(2, '0'),
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        color = colors.cinnabar,
                        fontFamily = InkKaiFamily,
                    )
                    // Adding 23 instead of subtracting 1 keeps the remainder non-negative: 0
                    // becomes (0 + 23) % 24 = 23 rather than -1.
                    IconButton(onClick = { hour = (hour + 23) % 24 }) {
                        Text("▼", color = colors.cinnabar)
                    }
                }
                Text(
                    text = ":",
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.paperNew,
                    fontFamily = InkKaiFamily,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
                // Minute
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Minutes wrap the same way: 59 becomes (59 + 1) % 60 = 0.
                    IconButton(onClick = { minute = (minute + 1) % 60 }) {
                        Text("▲", color = colors.cinnabar)
                    }
                    Text(
                        text = minute.toString().padStart(2, '0'),
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        color = colors.cinnabar,
                        fontFamily = InkKaiFamily,
                    )
                    // Adding 59 steps back by one without going negative: 0 becomes 59.
                    IconButton(onClick = { minute = (minute + 59) % 60 }) {
                        Text("▼", color = colors.cinnabar)
                    }
                }
            }
        },
    )
}

/**
 * Pairs each relation key stored in the request with its chip label, and the list order sets the
 * chip order. SPOUSE matches the sheet's default selectedRelation, so that chip starts out
 * selected.
 */
private val relationLabels = listOf(
    "FATHER" to "父亲",
    "MOTHER" to "母亲",
    "SPOUSE" to "配偶",
    "SON" to "儿子",
    "DAUGHTER" to "女儿",
    "BROTHER" to "兄弟",
    "SISTER" to "姐妹",
    "OTHER" to "其他",
)
