/*
 * Each finished request decrements the shared counter; the call that reaches zero, e.g. the third
 * of three, clears the checking flag.
 */
package com.evvorio.app.presentation.ui.screens.profile

import java.util.concurrent.atomic.AtomicInteger

/**
 * 处理单个学业状态请求完成，count 递减到 0 时重置 loading 状态
 */
internal fun FamilyViewModel.handleEducationStatusDone(count: AtomicInteger) {
    if (count.decrementAndGet() == 0) checkingEducationStatus = false
}
