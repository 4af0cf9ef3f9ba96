/*
 * Tests the helpers between libVLC and core types: track and format conversion, track-type
 * mapping, making a libVLC media from a core Media, waiting for its parse, and reading media info
 * and player tracks. Each media runs on the Robolectric stubs, whose ShadowMedia.known registry
 * supplies type, duration, tracks and parse status per URL, and results are compared as whole data
 * objects.
 */
package fr.zalsaro.vlc.player

import fr.zalsaro.core.entities.AudioTrack
import fr.zalsaro.core.entities.MediaInfo
import fr.zalsaro.core.entities.MediaType
import fr.zalsaro.core.entities.TextTrack
import fr.zalsaro.core.entities.TrackType
import fr.zalsaro.core.entities.VideoFormat
import fr.zalsaro.core.entities.VideoTrack
import fr.zalsaro.vlc.library.LibVlc
import fr.zalsaro.vlc.stubs.ShadowMedia
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import fr.zalsaro.core.entities.Media as CoreMedia

/**
 * The codec id packs the fourcc with its first character in the lowest byte: foldRight starts at
 * '1' in "avc1", so 'a' is or-ed in last, unshifted. Expected below: 1920x1080, aspect 4/3,
 * 30000/1001 fps.
 */
private fun vlcVideo(fourcc: String = "avc1") = IMedia.VideoTrack(
    "v", "Main", true, "h264", fourcc, fourcc.foldRight(0) { c, acc -> (acc shl 8) or c.code },
    0, 0, 4_000_000, "en", "", 1080, 1920, 4, 3, 30000, 1001, 0, 0,
)
private val vlcAudio = IMedia.AudioTrack("a", "English", true, "aac", "mp4a", 0, 0, 0, 128_000, "en", "", 6, 48_000)
private val vlcText = IMedia.SubtitleTrack("s", null, false, null, null, 0, 0, 0, 0, "fr", "", "UTF-8")
private val vlcUnknown = IMedia.UnknownTrack("u", "Data", false, "bin", "bin", 0, 0, 0, 0, null, "")

/**
 * Expected core values: codec is the libVLC codec, not the fourcc; a null codec or name becomes
 * empty; mimeType is empty; isDefault is false; and selected follows the libVLC flag.
 */
private val video = VideoTrack(VlcTrackId("v"), "h264", "", 4_000_000, true, false, 1920, 1080, 30000f / 1001, 4f / 3, emptyMap(), VideoFormat.Sdr)
private val audio = AudioTrack(VlcTrackId("a"), "aac", "", 128_000, "English", "en", false, true, 6, emptyMap())
private val text = TextTrack(VlcTrackId("s"), "", "", 0, "", "fr", false, false, false, emptyMap())

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class VlcMediaPlayerUtilsTest {
    private val libVlc = LibVLC(RuntimeEnvironment.getApplication(), LibVlc.newConfigurationBuilder().build().options)

    // Registering after asVlcMedia works because the shadow looks up its MRL at each native call;
    // tracks are listed out of order (text, unknown, audio, video), and 90_000 ms is the duration.
    private fun media(url: String, status: Int = IMedia.ParsedStatus.Done) = CoreMedia(url, MediaType.Network).asVlcMedia(libVlc).also {
        ShadowMedia.known[url] = ShadowMedia.Known(IMedia.Type.File, 90_000, listOf(vlcText, vlcUnknown, vlcAudio, vlcVideo()), status)
    }

    @Test
    fun trackCoreValueMapsEachKindAndDropsUnknownOnes() {
        assertEquals(listOf(video, audio, text, null), listOf(vlcVideo(), vlcAudio, vlcText, vlcUnknown).map { it.coreValue })
    }

    @Test
    fun videoFormatIsDolbyVisionForItsFourCCsOnly() {
        for (fourcc in listOf("dvh1", "dvhe", "dva1")) {
            assertEquals(fourcc, VideoFormat.DolbyVision(profile = 0), vlcVideo(fourcc).videoFormat)
        }
        assertEquals(VideoFormat.Sdr, vlcVideo("hvc1").videoFormat)
    }

    @Test
    fun vlcValueOfEachTrackType() {
        assertEquals(
            listOf(IMedia.Track.Type.Video, IMedia.Track.Type.Audio, IMedia.Track.Type.Text),
            TrackType.entries.map { it.vlcValue },
        )
    }

    @Test
    fun asVlcMediaParsesNetworkUrlsAndTakesFilesAsPaths() {
        assertEquals("https://example.com/live.m3u8", media("https://example.com/live.m3u8").uri.toString())
        val file = CoreMedia("/sdcard/a film.mkv", MediaType.File).asVlcMedia(libVlc)
        assertEquals("file:///sdcard/a%20film.mkv", file.uri.toString())
    }

    @Test
    fun awaitParseGivesTheSameMediaWhetherParsingEndsDoneOrFails() {
        for (status in listOf(IMedia.ParsedStatus.Done, IMedia.ParsedStatus.Failed, IMedia.ParsedStatus.Skipped)) {
            val media = media("https://example.com/$status.mkv", status)
            // Identity, not equality: awaitParse resumes with the same media whatever status ends
            // the parse.
            assertSame(media, runBlocking { media.awaitParse() })
        }
    }

    @Test
    fun coreValueGivesTheDurationAndTracksOfAParsedMedia() {
        val media = runBlocking { media("https://example.com/info.mkv").awaitParse() }
        // Info tracks come audio, video, text, unlike coreTracks below; the unknown track is
        // dropped and 90_000 ms reads as 90 seconds.
        assertEquals(MediaInfo(90.seconds, listOf(audio, video, text)), media.coreValue())
    }

    @Test
    fun coreTracksComeInVideoAudioTextOrder() {
        assertEquals(listOf(video, audio, text), MediaPlayer(media("https://example.com/player.mkv")).coreTracks)
    }
}
