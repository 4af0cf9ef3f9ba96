/*
 * Bridges LibVLC media and tracks to the app's core entities. awaitParse suspends a coroutine
 * until VLC's asynchronous parse reports a status, and asVlcMedia builds the VLC media it works
 * on. The coreValue and coreTracks conversions turn VLC tracks into core Track objects, using
 * videoFormat to pick Dolby Vision or SDR from the FourCC code, while vlcValue maps core track
 * types back to VLC constants. The event listener is installed before parseAsync is called, so an
 * early status is not missed.
 */
package fr.zalsaro.vlc.player

import android.net.Uri
import fr.zalsaro.core.entities.AudioTrack
import fr.zalsaro.core.entities.MediaInfo
import fr.zalsaro.core.entities.MediaType
import fr.zalsaro.core.entities.TextTrack
import fr.zalsaro.core.entities.Track
import fr.zalsaro.core.entities.TrackType
import fr.zalsaro.core.entities.VideoFormat
import fr.zalsaro.core.entities.VideoTrack
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import fr.zalsaro.core.entities.Media as CoreMedia

/**
 * The exception is caught by awaitParse's runCatching, which then returns the media unparsed.
 */
private fun <T> illegalState(continuation: Continuation<T>, message: String) {
    continuation.resumeWithException(IllegalStateException(message))
}

/**
 * Parses the media asynchronously and suspends until parsing ends.
 * Returns this media unchanged if parsing fails.
 */
suspend fun Media.awaitParse(): Media {
    // Any failure but cancellation is turned into a result of this same media, so callers cannot
    // tell a parsed media from an unparsed one.
    return runCatching {
        // Cancellation is rethrown by getOrElse so it still reaches the caller; every other
        // failure yields this media instead.
        suspendCancellableCoroutine<Media> { continuation ->
            this.setEventListener { event ->
                if (continuation.isCompleted) return@setEventListener

                when (val result = event.parsedStatus) {
                    IMedia.ParsedStatus.Done -> continuation.resume(this)

                    IMedia.ParsedStatus.Failed -> illegalState(continuation, "Parsing failed")

                    IMedia.ParsedStatus.Skipped -> illegalState(continuation, "Parsing skipped")

                    IMedia.ParsedStatus.Timeout -> illegalState(continuation, "Parsing timed out")

                    else -> illegalState(continuation, "Invalid result code: $result")
                }
            }

            // Streams use only local fetching; every other media type may be parsed over the
            // network.
            val parseFlag = when {
                this.type == IMedia.Type.Stream -> IMedia.Parse.FetchLocal
                else -> IMedia.Parse.ParseNetwork
            }
            this.parseAsync(parseFlag)

            // Detaching the listener stops later parse events from reaching a cancelled
            // continuation.
            continuation.invokeOnCancellation {
                this.setEventListener(null)
            }
        }
    }.getOrElse { if (it is CancellationException) throw it; this }
}

fun CoreMedia.asVlcMedia(libVlc: LibVLC): Media {
    return when (type) {
        // Network URLs are parsed into a Uri, while files pass the url string straight to VLC as a
        // path.
        MediaType.Network -> Media(libVlc, Uri.parse(url))
        MediaType.File -> Media(libVlc, url)
    }
}

/**
 * VLC reports the duration in milliseconds. A null tracks array becomes empty, and tracks with no
 * core mapping are dropped.
 */
fun Media.coreValue(): MediaInfo {
    return MediaInfo(
        duration = this.duration.toDuration(DurationUnit.MILLISECONDS),
        tracks = this.tracks.orEmpty().mapNotNull { it.coreValue },
    )
}

val IMedia.Track.coreValue: Track?
    get() = when (this) {
        is IMedia.VideoTrack -> {
            // The frame rate is computed as a float ratio: for example, 24000 / 1001 gives about
            // 23.976. The sample aspect ratio divides by a float, so 1 / 1 gives 1.0.
            VideoTrack(
                VlcTrackId(id),
                codec,
                "",
                this.bitrate,
                this.selected,
                false,
                width,
                height,
                frameRateNum.toFloat() / frameRateDen,
                runCatching { sarNum / sarDen.toFloat() }.getOrDefault(-1f),
                emptyMap(),
                videoFormat,
            )
        }

        is IMedia.AudioTrack -> {
            AudioTrack(
                VlcTrackId(id),
                codec,
                "",
                bitrate,
                name ?: "",
                language,
                false,
                selected,
                channels,
                emptyMap(),
            )
        }

        is IMedia.SubtitleTrack -> {
            TextTrack(
                VlcTrackId(id),
                codec ?: "",
                "",
                this.bitrate,
                name ?: "",
                this.language,
                false,
                this.selected,
                false,
                emptyMap(),
            )
        }

        else -> null
    }

/**
 * Video tracks come first, then audio, then text. A track type that returns no array adds nothing.
 */
val MediaPlayer.coreTracks: List<Track>
    get() {
        return buildList {
            addAll(getTracks(IMedia.Track.Type.Video) ?: emptyArray())
            addAll(getTracks(IMedia.Track.Type.Audio) ?: emptyArray())
            addAll(getTracks(IMedia.Track.Type.Text) ?: emptyArray())
        }.mapNotNull { track -> track.coreValue }
    }

/** The four characters of the track's FourCC code, least significant byte first. */
val IMedia.VideoTrack.fourCCString: String
    get() = buildString {
        for (i in 0..3) {
            // Byte i comes from bits 8i to 8i+7, so bytes whose values, lowest first, are 'd',
            // 'v', 'h', '1' give "dvh1".
            val c = ((fourcc shr (8 * i)) and 0xff).toChar()
            append(c)
        }
    }

val IMedia.VideoTrack.videoFormat: VideoFormat
    get() {
        val fourCC = fourCCString
        // All three Dolby Vision codes yield profile 0. Any other code, including a zero fourcc,
        // counts as SDR.
        return when {
            fourCC.startsWith("dvh1") ->
                VideoFormat.DolbyVision(profile = 0)

            fourCC.startsWith("dvhe") ->
                VideoFormat.DolbyVision(profile = 0)

            fourCC.startsWith("dva1") ->
                VideoFormat.DolbyVision(profile = 0)

            else -> VideoFormat.Sdr
        }
    }

/**
 * These are the same int constants that coreTracks passes to getTracks.
 */
val TrackType.vlcValue: Int
    get() = when (this) {
        TrackType.Video -> IMedia.Track.Type.Video
        TrackType.Audio -> IMedia.Track.Type.Audio
        TrackType.Text -> IMedia.Track.Type.Text
    }
