/*
 * Plain data: a media to play, tagged network or file, and the duration and tracks its parse
 * yields.
 */
package fr.zalsaro.core.entities

import kotlin.time.Duration

/** A media to play: a network url or a file path. */
data class Media(
    val url: String,
    val type: MediaType,
)

enum class MediaType { Network, File }

/** What parsing a media tells of it. */
data class MediaInfo(
    val duration: Duration,
    val tracks: List<Track>,
)
