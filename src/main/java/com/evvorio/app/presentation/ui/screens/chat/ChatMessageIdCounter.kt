/*
 * Module-wide atomic counter that starts at zero and is safe to increment from any thread.
 */
package com.evvorio.app.presentation.ui.screens.chat

import java.util.concurrent.atomic.AtomicLong

internal val chatMessageIdCounter = AtomicLong(0)
