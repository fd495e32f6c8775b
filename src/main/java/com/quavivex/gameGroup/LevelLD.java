package com.quavivex.gameGroup;

/**
 * The tiled map texture laid over level backgrounds; Assets queues it with the other textures.
 */
public class LevelLD {
    public static String bgPath = "image/level_ld_map.png";
}
