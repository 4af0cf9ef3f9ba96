/*
 * Serves as the VLC-backed Library: a Builder collects playback settings and raw VLC option
 * strings, build() freezes them into an immutable Config, and newPlayer hands that Config to
 * VlcPlayer. Subtitle style is turned into option strings only inside build().
 */
package fr.zalsaro.vlc.library

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import fr.zalsaro.core.entities.SubtitleStyle
import fr.zalsaro.core.library.Library
import fr.zalsaro.core.player.Player
import fr.zalsaro.core.ui.NativeViewType
import fr.zalsaro.vlc.player.VlcPlayer
import kotlin.time.Duration

public object LibVlc : Library<VlcPlayer, LibVlc.Config, LibVlc.Builder> {
  override fun newPlayer(config: Config): VlcPlayer = VlcPlayer(config)

  /**
   * Masking drops the alpha byte and keeps 24-bit RGB, e.g. opaque red 0xFFFF0000 becomes
   * 0xFF0000, which is 16711680.
   */
  private fun rgbValue(color: Color): Int = color.toArgb() and 0x00_FF_FF_FF

  /**
   * The mask is needed because toArgb returns a signed Int, so shr 24 sign-extends; with it, alpha
   * 0x80 gives 128 rather than -128.
   */
  private fun intAlpha(color: Color): Int = (color.toArgb() shr 24) and 0xFF

  public data class Config internal constructor(
    override val pollRate: Duration,
    override val forwardIncrement: Duration,
    override val rewindDecrement: Duration,
    override val subtitleStyle: SubtitleStyle,
    override val viewType: NativeViewType,
    val options: List<String>,
    val fastSeek: Boolean
  ) : Player.Configuration

  override fun newConfigurationBuilder(): Builder = Builder()

  public class Builder internal constructor() : Player.Configuration.Builder<Config>() {
    public val options: MutableList<String> = mutableListOf()
    public var fastSeek: Boolean = false
    override var viewType: NativeViewType = NativeViewType(
      NativeViewType.Android.Surface,
      NativeViewType.Ios.UIKit,
      NativeViewType.Desktop.GL
    )

    override fun build(): Config = Config(
      pollRate = pollRate,
      forwardIncrement = forwardIncrement,
      rewindDecrement = rewindDecrement,
      subtitleStyle = subtitleStyle,
      viewType = viewType,
      // Subtitle styling is passed to VLC as freetype options, ahead of the user options
      options = buildList {
        add("--freetype-color=${rgbValue(subtitleStyle.color)}")
        add("--freetype-background-color=${rgbValue(subtitleStyle.backgroundColor)}")
        // Opacity is derived from the background colour's alpha (0 to 255), not from a separate
        // setting.
        add("--freetype-background-opacity=${intAlpha(subtitleStyle.backgroundColor)}")

        // User options are appended after the generated subtitle options.
        addAll(options)
      },
      fastSeek = fastSeek
    )
  }
}
