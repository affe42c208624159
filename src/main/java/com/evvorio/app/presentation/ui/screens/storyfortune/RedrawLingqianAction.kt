package com.evvorio.app.presentation.ui.screens.storyfortune
