/*
 * Checks the save round trip. A SettingData written by ZGame.saveData into a preferences file in a
 * fresh temporary folder is read back by loadSettingData with its fields intact. On disk, the keys
 * and values are run through DesUtils, except dataVersion. A save in the old plain layout, loaded
 * and then passed through DataMigration.migrate, comes out at the current data version.
 */
package com.quavivex.assets;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.utils.DataMigration;
import com.quavivex.utils.zlibgdx.DesUtils;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The save the start loads: ZGame.saveData / loadSettingData on a preferences file, and
 * DataMigration on what is loaded, as Configuration.prepare runs them.
 */
public class SaveDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ZGame game;
	private File file;

	@Before
	public void setUp() throws Exception {
		// These flags are static, so they are set on each run to keep a value left by an earlier
		// test in the same JVM from carrying over.
		Configuration.root = false;
		Configuration.goldenFinger = false;
		game = new GalaxyAttackGame(null);
		file = new File(tmp.getRoot(), "ga_data");
	}

	/**
	 * Each call opens a new Preferences object over the same file, so a second call reads what was
	 * flushed to disk, not the writer's in-memory map.
	 */
	private Preferences preferences() {
		return new Lwjgl3Preferences(new FileHandle(file));
	}

	@Test
	public void savedDataComesBackEncryptedExceptItsVersion() {
		SettingData data = new SettingData();
		data.getProps()[1] = 4321;
		data.setLastUsedPlaneId(3);
		data.markNamedGuideFinished("boss");
		game.saveData(preferences(), data);

		Preferences stored = preferences();
		assertFalse(stored.contains("lastUsedPlaneId"));
		// The key name is encrypted as well: the plain key is absent, and the value stored under
		// DesUtils.encrypt of the name decrypts to "3".
		assertEquals("3", DesUtils.decrypt(stored.getString(DesUtils.encrypt("lastUsedPlaneId"))));
		assertEquals("15", stored.getString("dataVersion"));

		SettingData loaded = game.loadSettingData(stored, SettingData.class);
		assertEquals(4321, loaded.getProp(1));
		assertEquals(3, loaded.getLastUsedPlaneId());
		assertTrue(loaded.isNamedGuideFinished("boss"));
		assertFalse(loaded.isNamedGuideFinished("daily"));
		// Compares the whole props array, not just index 1.
		assertTrue(Arrays.equals(data.getProps(), loaded.getProps()));
	}

	@Test
	public void anOldPlainSaveIsReadAndUpgraded() {
		Preferences old = preferences();
		old.putString("dataVersion", "1");
		old.putString("playerLevel", "7");
		old.putString("guideFinished", "true");
		// The flush is needed because loadSettingData below reads a new Preferences object over
		// the file.
		old.flush();

		SettingData loaded = DataMigration.migrate(game.loadSettingData(preferences(), SettingData.class));
		assertTrue(loaded.isGuideFinished());
		assertEquals(7, loaded.getPlayerLevel());
		assertEquals(7, loaded.getMaxPassedNormalLevel());
		assertEquals(6, loaded.getInstallVersionCode());
		assertEquals(DataMigration.CURRENT_VERSION, loaded.getDataVersion());
	}
}
