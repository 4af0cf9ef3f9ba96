/*
 * Stand-in for libVLC's native engine, which ships only as Android binaries: Robolectric shadows of
 * the native methods that the media jobs reach, under the real org.videolan.libvlc classes. What it
 * knows of a location is registered beforehand in ShadowMedia.known; an unknown one parses to Failed.
 */
package fr.zalsaro.vlc.stubs

import android.net.Uri
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.videolan.libvlc.AWindow
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.interfaces.ILibVLC

/**
 * loadLibraries does nothing here, whereas libVLC's loads its native libraries.
 */
@Implements(LibVLC::class)
class ShadowLibVLC {
    companion object {
        @JvmStatic
        @Implementation
        fun loadLibraries() = Unit
    }
}

@Implements(Media::class)
class ShadowMedia {
    class Known(
        val type: Int,
        val durationMs: Long,
        val tracks: List<IMedia.Track>,
        val parsedStatus: Int,
    )

    companion object {
        /** By MRL: a location as given, a path as a file:// URI. */
        val known: MutableMap<String, Known> = mutableMapOf()
    }

    @RealObject
    private lateinit var realMedia: Media
    private lateinit var mrl: String
    private val found: Known? get() = known[mrl]

    @Implementation
    fun nativeNewFromPath(libVlc: ILibVLC, path: String) {
        mrl = Uri.fromFile(File(path)).toString()
    }

    @Implementation
    fun nativeNewFromLocation(libVlc: ILibVLC, location: String) {
        mrl = location
    }

    @Implementation
    fun nativeGetMrl(): String = mrl

    @Implementation
    fun nativeGetType(): Int = found?.type ?: IMedia.Type.Unknown

    @Implementation
    fun nativeGetDuration(): Long = found?.durationMs ?: -1

    @Implementation
    fun nativeGetTracks(type: Int): Array<IMedia.Track> =
        found?.tracks.orEmpty().filter { it.type == type }.toTypedArray()

    /** Ends the parse at once, through libVLC's own event code. */
    @Implementation
    fun nativeParseAsync(flags: Int, timeout: Int): Boolean {
        // Parsing ends at once with the registered status, or Failed, whereas libVLC parses the
        // media itself.
        val status = found?.parsedStatus ?: IMedia.ParsedStatus.Failed
        realMedia.javaClass.superclass
            .getDeclaredMethod(
                "dispatchEventFromNative",
                Int::class.java, Long::class.java, Long::class.java, Float::class.java, String::class.java,
            )
            .apply { isAccessible = true }
            .invoke(realMedia, IMedia.Event.ParsedChanged, status.toLong(), 0L, 0f, null)
        return true
    }
}

@Implements(MediaPlayer::class)
class ShadowMediaPlayer {
    private var media: IMedia? = null

    @Implementation
    fun nativeNewFromMedia(media: IMedia, window: AWindow) {
        this.media = media
    }

    /**
     * Tracks come from the creation media without playback, unlike libVLC, which reports the
     * player's tracks.
     */
    @Implementation
    fun nativeGetTracks(type: Int, selectedOnly: Boolean): Array<IMedia.Track> =
        media?.getTracks(type).orEmpty().filter { !selectedOnly || it.selected }.toTypedArray()
}
