package fr.zalsaro.core.entities

import androidx.compose.ui.graphics.Color

/**
 * Colours of the subtitle text and of the box behind it; the background's alpha is its opacity.
 */
data class SubtitleStyle(
    val color: Color,
    val backgroundColor: Color,
)
