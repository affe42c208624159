/*
 * Returns the challenge delivered to getDailyChallenge's callback, or null unless that callback
 * ran before getDailyChallenge returned.
 */
package com.evvorio.app.presentation.ui.screens.home

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaDailyChallenge

suspend fun loadKarmaCardChallenge(): KarmaDailyChallenge? {
    var out: KarmaDailyChallenge? = null
    KarmaApiService.getDailyChallenge { c -> out = c }
    return out
}
