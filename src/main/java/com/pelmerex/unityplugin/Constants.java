package com.pelmerex.unityplugin;

/**
 * Names shared by the "more games" screen and its config loader.
 */
public class Constants {
    public static String TAG = "MoreGame";

    /** Shared preferences that hold the config fetched by ApiManager. */
    public static String PREFERENCE_NAME = "more_game_config";

    /** Key of the config's "data" object, kept as JSON text. */
    public static String tag_data = "data";

    /** True when the screen is opened from inside the game: back then simply returns. */
    public static boolean checkInAppMoreGame = false;

    /** The two type_position labels sent with a click. */
    public static String InAppMoreGame = "in_app_more_game";
    public static String MoreGame = "more_game";
}
