/*
 * Order of use: get a builder, set it, build a configuration, then pass that to newPlayer.
 */
package fr.zalsaro.core.library

import fr.zalsaro.core.player.Player

/**
 * A player backend: it gives configuration builders and makes players from their configurations.
 */
interface Library<P : Player, C : Player.Configuration, B : Player.Configuration.Builder<C>> {
    fun newConfigurationBuilder(): B

    fun newPlayer(config: C): P
}
