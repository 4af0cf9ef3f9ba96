package fr.zalsaro.vlc.player

import fr.zalsaro.core.player.Player
import fr.zalsaro.vlc.library.LibVlc

/** The player that LibVlc.newPlayer makes, holding the configuration it was made from. */
class VlcPlayer(val config: LibVlc.Config) : Player
