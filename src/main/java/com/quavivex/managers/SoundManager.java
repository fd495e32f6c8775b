/*
 * Singleton that plays sound effects and background music in response to game events.
 * onLoadFinished fills the sounds map and the three music tracks from the AssetManager. play looks
 * up an effect by name and skips it when sound is off or it started less than MIN_REPEAT_MILLIS
 * ago. Music has one current track: playMusic swaps it, while updateMusic plays or pauses it from
 * the music setting and the paused flag.
 */
package com.quavivex.managers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.AssetPackageData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;

/**
 * Plays the game's sound effects and background music. Assets queues sounds/NAME.ogg for every
 * SOUND_FILENAMES entry and music/NAME.ogg for every MUSIC_FILENAMES entry; onLoadFinished picks
 * them up. Effects play only while settingData.isSound(), music only while settingData.isMusic().
 */
public class SoundManager {
	/**
	 * Every name here must be loaded before onLoadFinished, which fetches each one with
	 * assetManager.get; a name not in this list is never stored, so play ignores it.
	 */
	public static final String[] SOUND_FILENAMES = {"button", "dialog_open", "dialog_close", "loading_completed", "count_down",
			"warning", "win", "lose", "spin", "upgrade", "unlock", "transform",
			"shoot_0", "shoot_1", "shoot_2", "shoot_3", "fire", "ignite", "shadow", "boom", "big_boom", "reform",
			"black_hole", "white_hole", "missile", "hit", "mob_dead", "stone_dead", "boss_dead",
			"player_dead", "player_out", "shield", "power_up", "level_max", "coin", "prop", "bomb"};
	/**
	 * onLoadFinished reads them by index: 0 becomes the menu track, 1 the battle track and 2 the
	 * boss track.
	 */
	public static final String[] MUSIC_FILENAMES = {"menu", "battle", "boss"};
	/**
	 * Shot sounds are picked by the weapon's sound type, shoot_0 to shoot_(SHOOT_SOUNDS - 1).
	 */
	private static final int SHOOT_SOUNDS = 4;
	/**
	 * Shot events with a planeId at or above this value are played at half volume.
	 */
	private static final int DRONE_ID_BASE = 1000;
	/**
	 * The same effect starts at most once in this many milliseconds, so a volley of shots or a
	 * wave of dying mobs does not pile up.
	 */
	private static final long MIN_REPEAT_MILLIS = 60;

	/**
	 * Created on the first getInstance call and shared by all callers.
	 */
	private static SoundManager instance;

	private final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
	/**
	 * Start time of each effect's last play; a name not yet played reads as 0, so its first play
	 * always passes the repeat check.
	 */
	private final ObjectLongMap<String> lastPlayed = new ObjectLongMap<String>();
	/**
	 * Each is null when its file is not loaded, because getMusic returns null instead of throwing.
	 */
	private Music menuMusic, battleMusic, bossMusic;
	/**
	 * The music the current screen wants; it plays while music is enabled and the game is not
	 * paused.
	 */
	private Music currentMusic;
	/**
	 * Set by onGamePaused and cleared by onGameResumed or any playMusic; while true, updateMusic
	 * keeps the current track paused.
	 */
	private boolean paused;
	/**
	 * Set when a game screen starts; onEnterBossWave uses it to keep the music already playing on
	 * boss levels.
	 */
	private boolean bossLevel;

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public void onLoadFinished() {
		AssetManager assetManager = Assets.instance.assetManager;
		for (String name : SOUND_FILENAMES) {
			// assetManager.get throws if a sound is not loaded, so all effects are required, while
			// music goes through getMusic and may be missing.
			sounds.put(name, assetManager.get("sounds/" + name + ".ogg", Sound.class));
		}
		menuMusic = getMusic("music/" + MUSIC_FILENAMES[0] + ".ogg");
		battleMusic = getMusic("music/" + MUSIC_FILENAMES[1] + ".ogg");
		bossMusic = getMusic("music/" + MUSIC_FILENAMES[2] + ".ogg");
	}

	/**
	 * The package brings its own menu music, which replaces the base one once loaded.
	 */
	public void onExAssetsLoadFinished() {
		String name = AssetPackageData.PACKAGES_DATA[AssetPackageData.PACKAGE_EX_ASSET].musics[0];
		Music packageMusic = getMusic(Assets.instance.getAssetPackagePath(AssetPackageData.PACKAGE_EX_ASSET).child("music").child(name + ".ogg").path());
		// No change when the package track is missing or is already the menu track.
		if (packageMusic == null || packageMusic == menuMusic) {
			return;
		}
		// Checked before menuMusic is replaced, because afterwards the comparison would be against
		// the new track.
		boolean menuPlaying = currentMusic != null && currentMusic == menuMusic;
		menuMusic = packageMusic;
		if (menuPlaying) {
			playMusic(menuMusic);
		}
	}

	private Music getMusic(String path) {
		AssetManager assetManager = Assets.instance.assetManager;
		// Checking isLoaded first lets a missing track give null instead of an exception.
		return assetManager.isLoaded(path, Music.class) ? assetManager.get(path, Music.class) : null;
	}

	public void onMusicEnabledChanged() {
		updateMusic();
	}

	private void playMusic(Music music) {
		// The old track is stopped only when it is different, so asking for the track already
		// current does not stop it.
		if (currentMusic != null && currentMusic != music) {
			currentMusic.stop();
		}
		currentMusic = music;
		// A new track always clears a pause, so music chosen while paused starts right away if
		// music is enabled.
		paused = false;
		updateMusic();
	}

	private void stopMusic() {
		if (currentMusic != null) {
			currentMusic.stop();
		}
		// With currentMusic null, updateMusic does nothing until the next playMusic, so turning
		// music on again stays silent.
		currentMusic = null;
	}

	private void updateMusic() {
		if (currentMusic == null) {
			return;
		}
		// Both conditions must hold: music on and paused gives pause, music off and not paused
		// also gives pause.
		if (Configuration.settingData.isMusic() && !paused) {
			currentMusic.setLooping(true);
			currentMusic.play();
		} else {
			// pause keeps the track's position, so re-enabling music or resuming the game
			// continues from there.
			currentMusic.pause();
		}
	}

	private void play(String name) {
		play(name, 1f);
	}

	private void play(String name, float volume) {
		Sound sound = sounds.get(name);
		if (sound == null || !Configuration.settingData.isSound()) {
			return;
		}
		long now = TimeUtils.millis();
		// Played at 1000 ms, a call at 1040 ms is skipped (40 < 60) and one at 1060 ms plays;
		// skipped calls do not move the timestamp.
		if (now - lastPlayed.get(name, 0) < MIN_REPEAT_MILLIS) {
			return;
		}
		lastPlayed.put(name, now);
		sound.play(volume);
	}

	// screens and dialogs

	public void onMenuScreenInited() {
		playMusic(menuMusic);
	}

	public void onGameScreenInit(boolean isBossLevel, boolean stageHasBoss) {
		bossLevel = isBossLevel;
		// The game screen starts silent; its track is chosen later by onGameScreenStart.
		stopMusic();
	}

	public void onGameScreenStart(boolean isBossLevel) {
		bossLevel = isBossLevel;
		// A boss level plays the boss track for the whole stage; other levels use battle music.
		playMusic(isBossLevel ? bossMusic : battleMusic);
	}

	public void onGameScreenOut() {
		stopMusic();
	}

	/**
	 * A boss wave of a normal level: the battle music stops for the warning and the boss music
	 * starts with onBossWaveStarted.
	 */
	public void onEnterBossWave() {
		// On a boss level the boss track is already playing from onGameScreenStart, so it is left
		// alone.
		if (!bossLevel) {
			stopMusic();
		}
	}

	public void onBossWaveStarted() {
		// Skips playMusic when the boss track is already current, as on boss levels, so play is
		// not called on it again.
		if (currentMusic != bossMusic) {
			playMusic(bossMusic);
		}
	}

	public void onBossWarning() {
		play("warning");
	}

	public void onGamePaused() {
		paused = true;
		updateMusic();
	}

	public void onGameResumed() {
		paused = false;
		updateMusic();
	}

	public void onGameFinished(boolean win) {
		// Music is stopped first, so the win or lose effect plays without the track under it.
		stopMusic();
		play(win ? "win" : "lose");
	}

	public void playLoadingCompletedSE() {
		play("loading_completed");
	}

	public void onDialogOpened() {
		play("dialog_open");
	}

	public void onDialogClosed() {
		play("dialog_close");
	}

	public void onButtonTouched() {
		play("button");
	}

	public void onContinueCountDown() {
		play("count_down");
	}

	public void onEnterBattleSpin() {
		play("spin");
	}

	public void onSpecialSpinStarted() {
		play("spin");
	}

	public void onPlaneUpgraded() {
		play("upgrade");
	}

	public void onUpgradeScreenPlaneUnlocked() {
		play("unlock");
	}

	public void onUpgradeScreenPlaneTransform() {
		play("transform");
	}

	// battle

	/**
	 * planeId is 1000 + drone type for a drone's guns; drones play their shots softer.
	 */
	public void onPlaneShoot(int planeId, int level, int soundType) {
		// Clamps the type into 0 to 3: a soundType of 7 plays shoot_3, and -2 plays shoot_0.
		int type = Math.max(0, Math.min(soundType, SHOOT_SOUNDS - 1));
		play("shoot_" + type, planeId >= DRONE_ID_BASE ? 0.5f : 1f);
	}

	public void onPlane8Firing(int level) {
		play("fire");
	}

	public void onPlane8Ignite(int level) {
		play("ignite");
	}

	public void onPlane9ShadowCreated(int level) {
		play("shadow");
	}

	public void onPlane6BulletBoom(boolean newBoom) {
		play(newBoom ? "big_boom" : "boom");
	}

	public void onPlane10FirstBoom() {
		play("big_boom");
	}

	public void onPlane10StartReform() {
		play("reform");
	}

	public void onPlane10FinishReform() {
		play("reform");
	}

	public void onBlackHoleShoot(int level) {
		play("black_hole");
	}

	public void onWhiteHoleBoom(int level) {
		play("white_hole");
	}

	public void onWhiteHoleShootMissile(int level) {
		play("missile");
	}

	public void onDefenseBulletHit(int level) {
		play("hit");
	}

	public void onMobDead(int skinId) {
		play("mob_dead");
	}

	public void onStoneDead() {
		play("stone_dead");
	}

	public void onBossDead() {
		play("boss_dead");
	}

	public void onEnemyRestrainBoom() {
		play("boom");
	}

	public void onEnemySplitBoom() {
		play("boom");
	}

	public void onPlayerDead() {
		play("player_dead");
	}

	public void onPlayerPlaneOut() {
		play("player_out");
	}

	public void onPlayerPlaneEnableShield() {
		play("shield");
	}

	public void onPlayerPlaneEnableInitShield() {
		play("shield");
	}

	public void onPlayerPlaneObtainPowerUp() {
		play("power_up");
	}

	public void onPlayerPlaneObtainLevelMax() {
		play("level_max");
	}

	public void onPlayerPlaneObtainProp() {
		play("prop");
	}

	public void onCoinGetInGame(boolean big) {
		// Small coins play at 0.6 volume; they still share the 60 ms repeat limit with big coins,
		// because both use the name coin.
		play("coin", big ? 1f : 0.6f);
	}

	public void onPlayerUseBomb() {
		// Like every effect, it is dropped while sound is off and is never queued for later.
		play("bomb");
	}
}
