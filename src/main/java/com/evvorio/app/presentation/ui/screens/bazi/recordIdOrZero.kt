package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.BaziHistoryRecord

// List key for a history record; records without an id fall back to 0.
internal fun recordIdOrZero(record: BaziHistoryRecord) = record.id ?: 0
