/*
 * Renders family members as a horizontally scrolling row of fixed-size cards, styled by selection
 * and delete state. The caller owns all state: selectedMemberId and deleteTargetId come in, and
 * taps, long presses and badge taps go out through callbacks carrying memberId. When
 * deleteTargetId matches a card, three things change: its border turns cinnabar, a close badge
 * appears at its top-right corner, and a plain tap cancels instead of selecting. Tapping the badge
 * confirms the deletion.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.FamilyMember
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** 家庭成员横向列表 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FamilyMemberList(
    members: List<FamilyMember>,
    selectedMemberId: Long?,
    deleteTargetId: Long?,
    cardHeight: Dp,
    colors: InkWashColors,
    onMemberClick: (Long) -> Unit,
    onLongPress: (Long) -> Unit,
    onCancelDelete: () -> Unit,
    onConfirmDelete: (Long) -> Unit
) {
    // The 4dp content padding sits only at the row's ends, and spacedBy puts 8dp only between
    // cards. Three cards therefore span 4+100+8+100+8+100+4 = 324dp.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keying by memberId lets each card's composition follow its member across reorders and
        // deletions. memberIds must be unique, because LazyRow rejects duplicate keys.
        items(members, key = { it.memberId }) { member ->
            val elemColor = getElementColor(getElementLabel(member.dayMasterElement.orEmpty()), colors)
            val relationLabel = getRelationLabel(member.relation)
            // Each card compares its own id, so a null deleteTargetId or selectedMemberId matches
            // no card.
            val isDeleteTarget = deleteTargetId == member.memberId
            // A card in delete mode is never shown as selected. For example, with both ids equal
            // to 5, card 5 gets only the delete styling.
            val isSelected = selectedMemberId == member.memberId && !isDeleteTarget

            // TopEnd alignment stacks the delete badge over the card's top-right corner.
            Box(contentAlignment = Alignment.TopEnd) {
                InkCard(
                    variant = InkCardVariant.Standard,
                    modifier = Modifier
                        .width(100.dp)
                        .height(cardHeight)
                        .then(
                            when {
                                // The delete case is checked first, so its cinnabar border wins
                                // over the bronze selection border. A plain Modifier adds no
                                // border when neither case applies.
                                isDeleteTarget -> Modifier.border(1.5.dp, colors.cinnabar.copy(alpha = 0.7f), RoundedCornerShape(2.dp))
                                isSelected -> Modifier.border(1.5.dp, colors.bronze.copy(alpha = 0.6f), RoundedCornerShape(2.dp))
                                else -> Modifier
                            }
                        )
                ) {
                    // combinedClickable comes before padding(10dp), so the whole card, padding
                    // included, takes taps and long presses. A long press still calls onLongPress
                    // when the card is already the delete target.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .combinedClickable(
                                onClick = {
                                    // A tap while the delete badge is shown dismisses it
                                    if (isDeleteTarget) onCancelDelete() else onMemberClick(member.memberId)
                                },
                                onLongClick = { onLongPress(member.memberId) }
                            )
                            .padding(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // 元素色标
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(elemColor.copy(alpha = 0.15f))
                                .border(1.dp, elemColor.copy(alpha = 0.5f), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // This receives the raw nullable dayMasterElement, unlike the
                            // orEmpty() value used for the color.
                            Text(getElementEmoji(member.dayMasterElement), fontSize = 14.sp)
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = member.name,
                            fontFamily = FontFamily.SansSerif,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            color = colors.paperNew,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = relationLabel,
                            fontFamily = FontFamily.Serif,
                            fontSize = 10.sp,
                            color = colors.paperWeathered
                        )
                        // Only the exact string "FEMALE" shows 女. Any other value, including null
                        // or a different case, shows 男.
                        Text(
                            text = if (member.gender == "FEMALE") "女" else "男",
                            fontFamily = FontFamily.Serif,
                            fontSize = 10.sp,
                            color = colors.inkLight
                        )
                    }
                }

                // Delete confirmation overlay
                if (isDeleteTarget) {
                    // The offset moves the 22dp badge 4dp right and 4dp up so it overhangs the
                    // corner. The clip comes before the background and the click, so the fill and
                    // the ripple stay circular.
                    Box(
                        modifier = Modifier
                            .offset(x = 4.dp, y = (-4).dp)
                            .size(22.dp)
                            .clip(CircleShape)
                            .background(colors.cinnabar)
                            .clickable { onConfirmDelete(member.memberId) },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(InkIcons.close),
                            contentDescription = "删除",
                            modifier = Modifier.size(12.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
