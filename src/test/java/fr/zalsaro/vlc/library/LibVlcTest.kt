/*
 * Checks the LibVlc backend without playback: build turns the subtitle style into freetype options
 * placed ahead of the user's own and keeps the other settings, and newPlayer keeps the very
 * configuration it is given.
 */
package fr.zalsaro.vlc.library

import androidx.compose.ui.graphics.Color
import fr.zalsaro.core.entities.SubtitleStyle
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class LibVlcTest {
    @Test
    fun buildPutsTheSubtitleStyleAheadOfTheUserOptions() {
        val config = LibVlc.newConfigurationBuilder().apply {
            subtitleStyle = SubtitleStyle(color = Color.Red, backgroundColor = Color(0x800000FF))
            options += listOf("--no-audio", "--verbose=2")
            fastSeek = true
            pollRate = 1.seconds
            forwardIncrement = 30.seconds
            rewindDecrement = 5.seconds
        }.build()

        // Red loses its alpha to give 16711680 (0xFF0000); Color(0x800000FF) is ARGB blue at alpha
        // 0x80, giving colour 255 and opacity 128.
        val subtitleOptions = listOf("--freetype-color=16711680", "--freetype-background-color=255", "--freetype-background-opacity=128")
        assertEquals(subtitleOptions + "--no-audio" + "--verbose=2", config.options)
        assertEquals(listOf(true, 1.seconds, 30.seconds, 5.seconds), listOf(config.fastSeek, config.pollRate, config.forwardIncrement, config.rewindDecrement))
    }

    @Test
    fun newPlayerHoldsTheConfigItWasMadeFrom() {
        val config = LibVlc.newConfigurationBuilder().build()
        assertSame(config, LibVlc.newPlayer(config).config)
    }
}
