/*
 * Top-level composable lambdas serving as item content in the zeri screen's lazy list: section
 * dividers, the zodiac clash and cesarean sections, the disclaimer card with trailing space, and
 * one empty slot. Each is created once at file initialisation, so passing it into a list item
 * hands the same instance on every recomposition.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme

// Stable composable lambda singletons for ZeriScreen content that captures nothing.
internal val backIcon: @androidx.compose.runtime.Composable () -> kotlin.Unit = { Icon(painterResource(InkIcons.arrowBack), "返回", tint = InkWashTheme.colors.paperNew) }
/**
 * Every divider value renders the identical ZeriSectionDivider; they differ only in name, which
 * marks the list position it is meant for.
 */
internal val dividerAfterCalendar: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZeriSectionDivider() }
internal val dividerAfterActivities: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZeriSectionDivider() }
internal val dividerAfterSpecificActivities: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZeriSectionDivider() }
/**
 * ZodiacClashSection is called with no arguments, so nothing it shows can come from screen state
 * passed through here.
 */
internal val zodiacClashItem: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZodiacClashSection() }
internal val dividerAfterZodiacClash: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZeriSectionDivider() }
internal val cesareanItem: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { CesareanSection() }
internal val dividerAfterCesarean: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZeriSectionDivider() }
internal val dividerAfterPersonalDate: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ZeriSectionDivider() }
/**
 * The 32.dp Spacer belongs to the same item as the card, so the gap below it scrolls together with
 * the card.
 */
internal val disclaimerItem: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit = { ImportantDisclaimerCard(); androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(32.dp)) }
/**
 * The body is empty, so it emits no UI.
 */
internal val lambda_11: @androidx.compose.runtime.Composable () -> kotlin.Unit = { }
