/*
 * Backend-neutral descriptions of a media's tracks: a sealed Track with one data class per kind,
 * each keyed by its backend's own TrackId, so code can switch over the kinds exhaustively. Video
 * tracks also carry a VideoFormat, either Dolby Vision with a profile or SDR.
 */
package fr.zalsaro.core.entities

/** Identifies a track within its player; each backend has its own kind of id. */
interface TrackId

enum class TrackType { Video, Audio, Text }

sealed interface VideoFormat {
    data class DolbyVision(val profile: Int) : VideoFormat

    data object Sdr : VideoFormat
}

/** A track of a media: video, audio or text. */
sealed interface Track

/**
 * frameRate and pixelAspectRatio are floats made from ratios, such as 30000/1001 fps and 4/3 in
 * the tests.
 */
data class VideoTrack(
    val id: TrackId,
    val codec: String,
    val mimeType: String,
    val bitrate: Int,
    val selected: Boolean,
    val isDefault: Boolean,
    val width: Int,
    val height: Int,
    val frameRate: Float,
    val pixelAspectRatio: Float,
    val metadata: Map<String, String>,
    val format: VideoFormat,
) : Track

data class AudioTrack(
    val id: TrackId,
    val codec: String,
    val mimeType: String,
    val bitrate: Int,
    val name: String,
    val language: String?,
    val isDefault: Boolean,
    val selected: Boolean,
    val channels: Int,
    val metadata: Map<String, String>,
) : Track

data class TextTrack(
    val id: TrackId,
    val codec: String,
    val mimeType: String,
    val bitrate: Int,
    val name: String,
    val language: String?,
    val isDefault: Boolean,
    val selected: Boolean,
    val forced: Boolean,
    val metadata: Map<String, String>,
) : Track
