package com.evvorio.app.presentation.ui.screens.home

// ── First-time fortune drawing guide ──

enum class FortuneGuideStep {
    /**
     * The declaration order matches the step order, 1 to 3.
     */
    OPEN_ENVELOPE,  // Step 1: Open the envelope
    VIEW_SCORE,     // Step 2: View the score
    SEE_ADVICE,     // Step 3: See the advice
}
