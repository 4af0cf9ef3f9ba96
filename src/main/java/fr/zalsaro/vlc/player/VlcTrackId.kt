package fr.zalsaro.vlc.player

import fr.zalsaro.core.entities.TrackId

/**
 * Identifies a track of the VLC player by its string id.
 */
@JvmInline
public value class VlcTrackId(
    public val value: String,
) : TrackId
