/*
 * A player is known here only through its configuration: each backend subclasses Builder, supplies
 * viewType and turns the settings into its own Configuration in build.
 */
package fr.zalsaro.core.player

import androidx.compose.ui.graphics.Color
import fr.zalsaro.core.entities.SubtitleStyle
import fr.zalsaro.core.ui.NativeViewType
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

interface Player {
    interface Configuration {
        val pollRate: Duration
        val forwardIncrement: Duration
        val rewindDecrement: Duration
        val subtitleStyle: SubtitleStyle
        val viewType: NativeViewType

        abstract class Builder<C : Configuration> {
            /**
             * Defaults: pollRate 500 ms, 10 s seeks either way, and white subtitles on a fully
             * transparent box.
             */
            var pollRate: Duration = 500.milliseconds
            var forwardIncrement: Duration = 10.seconds
            var rewindDecrement: Duration = 10.seconds
            var subtitleStyle: SubtitleStyle = SubtitleStyle(Color.White, Color.Transparent)
            abstract var viewType: NativeViewType

            abstract fun build(): C
        }
    }
}
