package com.quavivex.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.config.GameConfig;
import com.quavivex.constants.Constant;
import com.quavivex.download.PackageDownloadManager;
import com.quavivex.gameGroup.LevelLD;
import com.quavivex.loader.AchievementLoader;
import com.quavivex.loader.BoostsShopLoader;
import com.quavivex.loader.BossLoader;
import com.quavivex.loader.DailyRewardLoader;
import com.quavivex.loader.DroneUnlockLoader;
import com.quavivex.loader.DroneUpgradeLoader;
import com.quavivex.loader.GuideLoader;
import com.quavivex.loader.HolidaySaleLoader;
import com.quavivex.loader.ItemLoader;
import com.quavivex.loader.ItemObtainSourceLoader;
import com.quavivex.loader.JsonLoader;
import com.quavivex.loader.LevelBossLoader;
import com.quavivex.loader.LevelDailyLoader;
import com.quavivex.loader.LevelLoader;
import com.quavivex.loader.MiniBossLoader;
import com.quavivex.loader.MissionLoader;
import com.quavivex.loader.PlaneTipLoader;
import com.quavivex.loader.PlayerBulletLoader;
import com.quavivex.loader.PlayerWeaponLoader;
import com.quavivex.loader.RewardLoader;
import com.quavivex.loader.SaleLoader;
import com.quavivex.loader.ShipBonusLoader;
import com.quavivex.loader.SkinLoader;
import com.quavivex.loader.SkinUpgradeLoader;
import com.quavivex.loader.SpaceshipUnlockLoader;
import com.quavivex.loader.SpaceshipUpgradeLoader;
import com.quavivex.loader.SpecialEventLoader;
import com.quavivex.loader.SpecialEventRewardLoader;
import com.quavivex.loader.SpecialEventShopLoader;
import com.quavivex.loader.SupplyShopEntryLoader;
import com.quavivex.loader.SupplyShopSlotLoader;
import com.quavivex.loader.commonLoader.CocosUILoader;
import com.quavivex.loader.commonLoader.SkeletonDataLoader;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.MissionTrackManager;
import com.quavivex.managers.PlaneUpgradeManager;
import com.quavivex.managers.PropConvertManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.managers.SupplyShopManager;
import com.quavivex.utils.DataVerification;
import com.quavivex.utils.VibrateManager;

import java.io.File;
import java.util.HashMap;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

/**
 * Acts as its own AssetErrorListener, so every failure reported by assetManager for a queued asset
 * reaches error below.
 */
public class Assets implements AssetErrorListener {
    /**
     * Shared object set by prepare; loadfinished and loadFinishCsv read their own results back
     * through this field, so they expect to run on the object stored here.
     */
    public static Assets instance;
    /**
     * Parsed game_config JSON; AlternativeData.apply overwrites it, so it points at the base file
     * or the _B or _C variant depending on the last set applied.
     */
    public GameConfig gameConfig;
    /**
     * Owns every asset this class loads; each get call below needs its path to have finished
     * loading here, or AssetManager throws.
     */
    public AssetManager assetManager;
    /**
     * Table fields filled by loadFinishCsv; those that AlternativeData also holds are overwritten
     * whenever a set is applied, and the rest keep the base CSV.
     */
    public LevelLoader.LevelBeans levelBeans;
    public LevelBossLoader.LevelBossBeans levelBossBeans;
    public PlayerWeaponLoader.PlayerWeaponBeans playerWeaponBeans;
    public PlayerBulletLoader.PlayerBulletBeans playerBulletBeans;
    public DailyRewardLoader.DailyRewardBeans dailyRewardBeans;
    public ItemLoader.ItemBeans itemBeans;
    public SpaceshipUnlockLoader.SpaceshipUnlockBeans spaceshipUnlockBeans;
    public SpaceshipUpgradeLoader.SpaceshipUpgradeBeans spaceshipUpgradeBeans;
    public MissionLoader.MissionBeans missionBeans;
    public AchievementLoader.AchievementBeans achievementBeans;
    public DroneUnlockLoader.DroneUnlockBeans droneUnlockBeans;
    public DroneUpgradeLoader.DroneUpgradeBeans droneUpgradeBeans;
    public GuideLoader.GuideBeans guideBeans;
    public SaleLoader.SaleBeans saleBeans;
    public PlaneTipLoader.PlaneTipBeans planeTipBeans;
    public SkinUpgradeLoader.SkinUpgradeBeans skinUpgradeBeans;
    public SupplyShopEntryLoader.SupplyShopEntryBeans supplyShopEntryBeans;
    public SupplyShopSlotLoader.SupplyShopSlotBeans supplyShopSlotBeans;
    public LevelDailyLoader.LevelDailyBeans levelDailyBeans;
    public ShipBonusLoader.ShipBonusBeans shipBonusBeans;
    public BoostsShopLoader.BoostsShopBeans boostsShopBeans;
    public SpecialEventLoader.SpecialEventBeans specialEventBeans;
    public SpecialEventRewardLoader.SpecialEventRewardBeans specialEventRewardBeans;
    public SpecialEventShopLoader.SpecialEventShopBeans specialEventShopBeans;
    public RewardLoader.RewardBeans rewardBeans;
    public ItemObtainSourceLoader.ItemObtainSourceBeans itemObtainSourceBeans;
    public HolidaySaleLoader.HolidaySaleBeans holidaySaleBeans;


    public SkinLoader.SkinBeans skinBeans;
    /**
     * Base atlases assigned in loadfinished from the same paths load queued; null until then.
     */
    public TextureAtlas game;
    public TextureAtlas ui;
    public TextureAtlas hugeUI;
    public TextureAtlas hugeUI2;
    public TextureAtlas bigUI;
    public TextureAtlas bgNormal1;
    public TextureAtlas temp;
    public TextureAtlas load;
    /**
     * exBigUI, exHugeUI, avatars and bossPiece come from download package 0 and stay null until
     * onExAssetsMaybeLoaded finds them loaded.
     */
    public TextureAtlas exBigUI;
    private TextureAtlas exHugeUI;
    public TextureAtlas avatars;
    public TextureAtlas bossPiece;
    /**
     * Fonts keyed by their GalaxyAttackGame.fontName entry, filled by loadFontFinish.
     */
    public HashMap<String, BitmapFont> fontMap = new HashMap<String, BitmapFont>();

    /**
     * Set at construction: selects the _small atlas variants and, through the two flags below,
     * trims what gets queued.
     */
    private boolean loadSmallTextures;
    /**
     * Equal to loadSmallTextures; when true only the necessary animation lists are queued and
     * bullet animations are skipped, for base and package skeletons alike.
     */
    private boolean loadNecessaryTextures;
    /**
     * The inverse of loadSmallTextures; gates the music files of downloaded packages, not the base
     * music queued by loadSounds.
     */
    private final boolean loadExtraMusic;
    /**
     * Absolute folder under which each package's dstPath is resolved; also handed to
     * SkeletonDataLoader.
     */
    private final FileHandle basePath;
    /**
     * One flag per entry of AssetPackageData.PACKAGES_DATA; in this class only
     * onExAssetsMaybeLoaded sets a flag, and only index 0.
     */
    private boolean[] packageLoaded;

    /**
     * Suffix triples are (main, extra1, extra2). A uses empty suffixes, so its paths are exactly
     * the base paths loadCsv queues, e.g. "csv/stage" + "" + ".csv" gives "csv/stage.csv"; that is
     * why loadCsv calls load only on B and C.
     */
    private AlternativeData alternativeA = new AlternativeData("", "", "");
    /**
     * B reads _B files for the main group, the base files for bullets, skins and supply slots, and
     * csv/holiday_sale_B.csv.
     */
    private AlternativeData alternativeB = new AlternativeData("_B", "", "_B");
    /**
     * C reads _C files for the main and extra1 groups but shares csv/holiday_sale_B.csv with B.
     */
    private AlternativeData alternativeC = new AlternativeData("_C", "_C", "_B");

    /**
     * Registers a loader for each custom asset type before anything is queued, because
     * AssetManager picks the loader by class when load is called and throws if none is registered
     * for that type.
     */
    public Assets(boolean loadSmallTextures, File basePath) {
        // Converted to an absolute FileHandle so every package path later built from it with
        // child() is an absolute path string.
        this.basePath = Gdx.files.absolute(basePath.getAbsolutePath());
        this.loadSmallTextures = loadSmallTextures;
        this.loadNecessaryTextures = this.loadSmallTextures;
        this.loadExtraMusic = !loadSmallTextures;
        // Sized from the package table so isPackageLoaded accepts any package index; entries start
        // false.
        this.packageLoaded = new boolean[AssetPackageData.PACKAGES_DATA.length];
        assetManager = new AssetManager(new AutoDetectInternalFileResolver());
        assetManager.setLoader(CCExport.class, new CocosUILoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(LevelLoader.LevelBeans.class, new LevelLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(LevelBossLoader.LevelBossBeans.class, new LevelBossLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(PlayerWeaponLoader.PlayerWeaponBeans.class, new PlayerWeaponLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(PlayerBulletLoader.PlayerBulletBeans.class, new PlayerBulletLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(DailyRewardLoader.DailyRewardBeans.class, new DailyRewardLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(ItemLoader.ItemBeans.class, new ItemLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SpaceshipUnlockLoader.SpaceshipUnlockBeans.class, new SpaceshipUnlockLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class, new SpaceshipUpgradeLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(MissionLoader.MissionBeans.class, new MissionLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(AchievementLoader.AchievementBeans.class, new AchievementLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(DroneUpgradeLoader.DroneUpgradeBeans.class, new DroneUpgradeLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(DroneUnlockLoader.DroneUnlockBeans.class, new DroneUnlockLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(BossLoader.BossBeans.class, new BossLoader(assetManager.getFileHandleResolver()));
        // Spine skeletons also receive the texture-size flag and the base path, unlike the table
        // loaders.
        assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(assetManager.getFileHandleResolver(), loadSmallTextures, this.basePath));
        assetManager.setLoader(MiniBossLoader.MiniBossBeans.class, new MiniBossLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SkinLoader.SkinBeans.class, new SkinLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(GuideLoader.GuideBeans.class, new GuideLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SaleLoader.SaleBeans.class, new SaleLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(PlaneTipLoader.PlaneTipBeans.class, new PlaneTipLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SkinUpgradeLoader.SkinUpgradeBeans.class, new SkinUpgradeLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SupplyShopEntryLoader.SupplyShopEntryBeans.class, new SupplyShopEntryLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SupplyShopSlotLoader.SupplyShopSlotBeans.class, new SupplyShopSlotLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(LevelDailyLoader.LevelDailyBeans.class, new LevelDailyLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(ShipBonusLoader.ShipBonusBeans.class, new ShipBonusLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(BoostsShopLoader.BoostsShopBeans.class, new BoostsShopLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SpecialEventLoader.SpecialEventBeans.class, new SpecialEventLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SpecialEventRewardLoader.SpecialEventRewardBeans.class, new SpecialEventRewardLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SpecialEventShopLoader.SpecialEventShopBeans.class, new SpecialEventShopLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(RewardLoader.RewardBeans.class, new RewardLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(ItemObtainSourceLoader.ItemObtainSourceBeans.class, new ItemObtainSourceLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(HolidaySaleLoader.HolidaySaleBeans.class, new HolidaySaleLoader(assetManager.getFileHandleResolver()));
        // GameConfig goes through the generic JsonLoader given its class, rather than a loader of
        // its own.
        assetManager.setLoader(GameConfig.class, new JsonLoader(assetManager.getFileHandleResolver(), GameConfig.class));
        // From here on, a failed queued asset is passed to error() instead of being thrown
        // straight out of AssetManager.
        assetManager.setErrorListener(this);
    }

    /**
     * Must run before anything reads instance; a second call replaces the shared object together
     * with its AssetManager.
     */
    public static void prepare(boolean loadSmallTextures, File basePath) {
        instance = new Assets(loadSmallTextures, basePath);
    }

    /**
     * load and loadfinished both call this so the queued path and the fetched path are the same
     * string.
     */
    private String getHugeUIAddress() {
        return loadSmallTextures ? "image/hugeUI_small.atlas" : "image/hugeUI_normal.atlas";
    }

    private String getHugeUI2Address() {
        return loadSmallTextures ? "image/hugeUI2_small.atlas" : "image/hugeUI2_normal.atlas";
    }

    /**
     * Same small or normal choice, for the background atlas.
     */
    private String getBgNormalAtlasAddress() {
        return loadSmallTextures ? "image/bg_normal_1_small.atlas" : "image/bg_normal_1_normal.atlas";
    }

    /**
     * Scale for hugeUI: 0.5 in small mode, 1 otherwise, matching the atlas variant
     * getHugeUIAddress picks.
     */
    public float getHugeUIScale() {
        return loadSmallTextures ? 0.5f : 1f;
    }

    /**
     * Scale for hugeUI2: 0.25 in small mode, 1 otherwise; it differs from getHugeUIScale, so each
     * atlas needs its own factor.
     */
    public float getHugeUI2Scale() {
        return loadSmallTextures ? 0.25f : 1f;
    }

    /**
     * Queues base assets only; nothing is usable until the AssetManager has finished, after which
     * loadfinished reads the results. Tables are queued separately by loadCsv.
     */
    public void load() {
        loadSounds();
        assetManager.load("image/game.atlas", TextureAtlas.class);
        assetManager.load("image/ui.atlas", TextureAtlas.class);
        assetManager.load(getHugeUIAddress(), TextureAtlas.class);
        assetManager.load(getHugeUI2Address(), TextureAtlas.class);
        assetManager.load("image/bigUI.atlas", TextureAtlas.class);
        assetManager.load(getBgNormalAtlasAddress(), TextureAtlas.class);
        // Queued as a plain Texture, not an atlas, under the path LevelLD supplies.
        assetManager.load(LevelLD.bgPath, Texture.class);
        assetManager.load("image/temp.atlas", TextureAtlas.class);
        loadFont();
        loadScenes();
        loadAnimation();
        // Last, so package assets join the same queue when the version check passes, or a download
        // is requested when it fails.
        loadOrDownloadPackages();
    }

    private void loadOrDownloadPackages() {
        loadOrDownloadExAssets();
    }

    /**
     * Only package 0 is handled here.
     */
    private void loadOrDownloadExAssets() {
        loadOrDownloadPackage(0);
    }

    /**
     * Either queues the package's assets now or hands the index to PackageDownloadManager; it
     * waits for neither to complete.
     */
    private void loadOrDownloadPackage(int packageIndex) {
        boolean loaded = tryLoadPackage(packageIndex);
        if (loaded) {
            return;
        }
        PackageDownloadManager.getInstance().download(packageIndex);
    }

    /**
     * Returns true once the package's assets are queued, not loaded; assetManager still has to
     * finish before they can be read, which onExAssetsMaybeLoaded does for package 0. Returns
     * false when version.txt is absent, unreadable, not an integer or holds another version, e.g.
     * file text 3 against data.version 4 gives false.
     */
    public boolean tryLoadPackage(int packageIndex) {
        AssetPackageData.PackageData data = AssetPackageData.PACKAGES_DATA[packageIndex];
        // version.txt sits at the root of the package folder, basePath plus dstPath.
        FileHandle versionHandle = this.basePath.child(data.downloadInfo.dstPath).child("version.txt");
        try {
            String dataVersionString = versionHandle.readString();
            int dataVersion = Integer.parseInt(dataVersionString);
            // A mismatch leaves the package unqueued, so loadOrDownloadPackage then requests a
            // download.
            if (dataVersion != data.version) return false;
            // Reached only when the versions match, so files of another version are not queued by
            // this method.
            loadPackage(data);
        }
        catch(GdxRuntimeException | NumberFormatException e) {
            // missing or unreadable version file: the package has to be downloaded
            return false;
        }
        return true;
    }

    /**
     * Queues one package's content. Skeletons are queued by relative path under animations/ like
     * the base ones, while atlases and music are queued by absolute paths inside the package's own
     * folder.
     */
    private void loadPackage(AssetPackageData.PackageData data) {
        String[] necessaryAnimationNames;
        // Small mode takes the shorter necessaryAnimationNames list; full mode takes
        // animationNames.
        if (loadNecessaryTextures) {
            necessaryAnimationNames = data.necessaryAnimationNames;
        }else {
            necessaryAnimationNames = data.animationNames;
        }
        for (String animationName : necessaryAnimationNames) {
            assetManager.load("animations/" + animationName + ".json", SkeletonData.class);
        }
        // Bullet skeletons only in full mode, the same rule loadAnimation applies to the base
        // ones.
        if (!loadNecessaryTextures) {
            for (String animationName : data.bulletAnimations) {
                assetManager.load("animations/bulletAnimation/" + animationName + ".json", SkeletonData.class);
            }
        }
        String[] imageNames;
        // Small mode takes the package's smallImageNames list, full mode imageNames.
        if (loadSmallTextures) {
            imageNames = data.smallImageNames;
        }else {
            imageNames = data.imageNames;
        }
        FileHandle imagesFolder = this.basePath.child(data.downloadInfo.dstPath).child("image");
        for (String imageName : imageNames) {
            FileHandle atlasHandle = imagesFolder.child(imageName + ".atlas");
            // This path string is the key AssetManager stores; onExAssetsMaybeLoaded rebuilds the
            // same string to find the atlas again.
            final String path = atlasHandle.path();
            assetManager.load(path, TextureAtlas.class);
        }
        // Package music only in full mode; a failed music load is merely logged by error(), so a
        // missing track does not end loading.
        if (loadExtraMusic) {
            FileHandle musicsFolder = this.basePath.child(data.downloadInfo.dstPath).child("music");
            for (String musicName : data.musics) {
                assetManager.load(musicsFolder.child(musicName + ".ogg").path(), Music.class);
            }
        }
    }

    /**
     * Queues every sound and base music file SoundManager names, as .ogg files under sounds/ and
     * music/.
     */
    private void loadSounds() {
        String[] soundNames = SoundManager.SOUND_FILENAMES;
        for (String name : soundNames) {
            assetManager.load("sounds/" + name + ".ogg", Sound.class);
        }
        String[] music = SoundManager.MUSIC_FILENAMES;
        for (String mus : music) {
            assetManager.load("music/" + mus + ".ogg", Music.class);
        }
    }

    /**
     * Queues one .fnt per name in GalaxyAttackGame.fontName; loadFontFinish later fetches the same
     * paths, so both must walk the same array.
     */
    public void loadFont() {
        String[] fontName = GalaxyAttackGame.fontName;
        for (int i = 0; i < fontName.length; i++) {
            if (fontName[i].equals("loadFont")) {
                BitmapFontLoader.BitmapFontParameter parameter = new BitmapFontLoader.BitmapFontParameter();
                // With atlasName set, BitmapFontLoader takes glyph pages from regions of
                // image/load.atlas, which AssetManager loads as a dependency of the font.
                parameter.atlasName = "image/load.atlas";
                assetManager.load("cocos/font/" + fontName[i] + ".fnt", BitmapFont.class, parameter);
            } else {
                BitmapFontLoader.BitmapFontParameter parameter = new BitmapFontLoader.BitmapFontParameter();
                // Every other font uses its own page textures, filtered linearly in both
                // directions.
                parameter.magFilter = Texture.TextureFilter.Linear;
                parameter.minFilter = Texture.TextureFilter.Linear;
                assetManager.load("cocos/font/" + fontName[i] + ".fnt", BitmapFont.class, parameter);
            }
        }
    }

    /**
     * Queues the base tables, three new-boss variants and game_config, then the B and C sets; all
     * must be loaded before loadFinishCsv and later setupBeansBasedOnAB call get on them.
     */
    public void loadCsv() {
        assetManager.load("csv/stage.csv", LevelLoader.LevelBeans.class);
        assetManager.load("csv/stageBoss.csv", LevelBossLoader.LevelBossBeans.class);
        assetManager.load("csv/spaceship_attack.csv", PlayerWeaponLoader.PlayerWeaponBeans.class);
        assetManager.load("csv/spaceship_attack_bullet.csv", PlayerBulletLoader.PlayerBulletBeans.class);
        assetManager.load("csv/DailyReward.csv", DailyRewardLoader.DailyRewardBeans.class);
        assetManager.load("csv/item.csv", ItemLoader.ItemBeans.class);
        assetManager.load("csv/SpaceshipUnlock.csv", SpaceshipUnlockLoader.SpaceshipUnlockBeans.class);
        assetManager.load("csv/SpaceshipUpgrade.csv", SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class);
        assetManager.load("csv/mission.csv", MissionLoader.MissionBeans.class);
        assetManager.load("csv/achievement.csv", AchievementLoader.AchievementBeans.class);
        assetManager.load("csv/DroneUnlock.csv", DroneUnlockLoader.DroneUnlockBeans.class);
        assetManager.load("csv/DroneUpgrade.csv", DroneUpgradeLoader.DroneUpgradeBeans.class);
        assetManager.load("csv/skin.csv", SkinLoader.SkinBeans.class);
        assetManager.load("csv/guide.csv", GuideLoader.GuideBeans.class);
        assetManager.load("csv/sale.csv", SaleLoader.SaleBeans.class);
        assetManager.load("csv/plane_tips.csv", PlaneTipLoader.PlaneTipBeans.class);
        assetManager.load("csv/skin_upgrade.csv", SkinUpgradeLoader.SkinUpgradeBeans.class);
        assetManager.load("csv/supply_shop_entries.csv", SupplyShopEntryLoader.SupplyShopEntryBeans.class);
        assetManager.load("csv/supply_shop_slots.csv", SupplyShopSlotLoader.SupplyShopSlotBeans.class);
        assetManager.load("csv/daily_stage.csv", LevelDailyLoader.LevelDailyBeans.class);
        assetManager.load("csv/ship_bonus.csv", ShipBonusLoader.ShipBonusBeans.class);
        assetManager.load("csv/boosts_shop.csv", BoostsShopLoader.BoostsShopBeans.class);
        assetManager.load("csv/special_events.csv", SpecialEventLoader.SpecialEventBeans.class);
        assetManager.load("csv/special_event_rewards.csv", SpecialEventRewardLoader.SpecialEventRewardBeans.class);
        assetManager.load("csv/special_event_shop.csv", SpecialEventShopLoader.SpecialEventShopBeans.class);
        assetManager.load("csv/rewards.csv", RewardLoader.RewardBeans.class);
        assetManager.load("csv/item_obtain_source.csv", ItemObtainSourceLoader.ItemObtainSourceBeans.class);
        assetManager.load("csv/holiday_sale.csv", HolidaySaleLoader.HolidaySaleBeans.class);
        // Boss variants read only by setupBeansBasedOnAB when the new boss is enabled.
        assetManager.load("csv/stageBoss_2.csv", LevelBossLoader.LevelBossBeans.class);
        assetManager.load("csv/stageBoss_B2.csv", LevelBossLoader.LevelBossBeans.class);
        assetManager.load("csv/stageBoss_C2.csv", LevelBossLoader.LevelBossBeans.class);
        assetManager.load("csv/json_config/game_config.json", GameConfig.class);

        // B's extra1 group has an empty suffix, so it requests base paths already queued above
        // with the same types, which AssetManager accepts as extra references to one asset.
        alternativeB.load(assetManager);
        alternativeC.load(assetManager);
    }

    /**
     * Unloads the paths loadCsv queues directly and expects them to have been queued first; each
     * unload lowers AssetManager's reference count for that path, and the table is disposed only
     * when the count reaches zero.
     */
    public void unLoadCsv() {
        assetManager.unload("csv/stage.csv");
        assetManager.unload("csv/stageBoss.csv");
        assetManager.unload("csv/spaceship_attack.csv");
        assetManager.unload("csv/spaceship_attack_bullet.csv");
        assetManager.unload("csv/DailyReward.csv");
        assetManager.unload("csv/item.csv");
        assetManager.unload("csv/SpaceshipUnlock.csv");
        assetManager.unload("csv/SpaceshipUpgrade.csv");
        assetManager.unload("csv/mission.csv");
        assetManager.unload("csv/achievement.csv");
        assetManager.unload("csv/DroneUnlock.csv");
        assetManager.unload("csv/DroneUpgrade.csv");
        assetManager.unload("csv/skin.csv");
        assetManager.unload("csv/guide.csv");
        assetManager.unload("csv/sale.csv");
        assetManager.unload("csv/plane_tips.csv");
        assetManager.unload("csv/skin_upgrade.csv");
        assetManager.unload("csv/supply_shop_entries.csv");
        assetManager.unload("csv/supply_shop_slots.csv");
        assetManager.unload("csv/daily_stage.csv");
        assetManager.unload("csv/ship_bonus.csv");
        assetManager.unload("csv/boosts_shop.csv");
        assetManager.unload("csv/special_events.csv");
        assetManager.unload("csv/special_event_rewards.csv");
        assetManager.unload("csv/special_event_shop.csv");
        assetManager.unload("csv/rewards.csv");
        assetManager.unload("csv/item_obtain_source.csv");
        assetManager.unload("csv/holiday_sale.csv");
        assetManager.unload("csv/stageBoss_2.csv");
        assetManager.unload("csv/stageBoss_B2.csv");
        assetManager.unload("csv/stageBoss_C2.csv");
        assetManager.unload("csv/json_config/game_config.json");
    }

    /**
     * One cocos UI export per GalaxyAttackGame.screenName entry, read through CocosUILoader.
     */
    private void loadScenes() {
        String[] screenName = GalaxyAttackGame.screenName;
        for (int i = 0; i < screenName.length; i++) {
            assetManager.load("cocos/" + screenName[i] + ".json", CCExport.class);
        }
    }

    /**
     * Base skeletons: the necessary list in small mode, the full list otherwise; bullet skeletons
     * only in full mode. loadPackage applies the same rule to package skeletons.
     */
    private void loadAnimation() {
        String[] necessaryNames;
        if (loadNecessaryTextures) {
            necessaryNames = GalaxyAttackGame.baseNecessaryAnimationName;
        }else {
            necessaryNames = GalaxyAttackGame.baseAnimationName;
        }
        for (int i = 0; i < necessaryNames.length; i++) {
            assetManager.load("animations/" + necessaryNames[i] + ".json", SkeletonData.class);
        }

        if (!loadNecessaryTextures) {
            String[] bulletNames = GalaxyAttackGame.bulletAnimationName;
            for (int i = 0; i < bulletNames.length; i++) {
                assetManager.load("animations/bulletAnimation/" + bulletNames[i] + ".json", SkeletonData.class);
            }
        }
    }

    /**
     * Blocks until every queued asset and its dependencies are loaded; a failure goes to error(),
     * which may throw out of this call.
     */
    public void finishLoading() {
        assetManager.finishLoading();
    }

    /**
     * Runs after loading has finished and after loadFinishCsv, because it reads gameConfig and the
     * beans the AlternativeData sets produce. It fetches base atlases and fonts, then sets up the
     * managers in a fixed order.
     */
    public void loadfinished() {
        game = assetManager.get("image/game.atlas", TextureAtlas.class);
        ui = assetManager.get("image/ui.atlas", TextureAtlas.class);
        hugeUI = assetManager.get(getHugeUIAddress(), TextureAtlas.class);
        hugeUI2 = assetManager.get(getHugeUI2Address(), TextureAtlas.class);
        bigUI = assetManager.get("image/bigUI.atlas", TextureAtlas.class);
        bgNormal1 = assetManager.get(getBgNormalAtlasAddress(), TextureAtlas.class);
        temp = assetManager.get("image/temp.atlas", TextureAtlas.class);

        loadFontFinish();

        // ABTestManager must complete its own step before setupBeansBasedOnAB reads its final
        // version string.
        GalaxyAttackGame.onLoadFinished();
        ABTestManager.getInstance().onLoadFinished();
        // Re-selects the table set; the managers that receive beans below come after this so they
        // hold the final set rather than the best-guess one from loadFinishCsv.
        setupBeansBasedOnAB();

        Configuration.settingData.sanitize();

        // gameConfig here is whichever set apply chose last.
        EnergyManager.create(gameConfig.getEnergyConfig());
        DailyLevelManager.create();
        PlaneUpgradeManager.getInstance().setUpgradeBeans(Assets.instance.spaceshipUpgradeBeans, Assets.instance.spaceshipUnlockBeans);
        RewardsManager.getInstance().setRewardBeans(Assets.instance.rewardBeans);
        SupplyDepotManager.getInstance().setSupplyBeans(Assets.instance.gameConfig.getSupplyDepotConfig());
        SpecialEventManager.getInstance().setRewardBeans(Assets.instance.specialEventRewardBeans);
        // The depot limit is refreshed only after setSupplyBeans has handed over the current
        // config two lines up.
        SupplyDepotManager.getInstance().refreshCurrentDepotLimit();
        SupplyShopManager.create();
        SupplyShopManager.getInstance().onLoaded();
        SoundManager.getInstance().onLoadFinished();
        MissionTrackManager.getInstance().onLoaded();
        DDNAManager.getInstance().logUserInfoEvent();
        VibrateManager.getInstance().setShouldVibrateMobDead(ABTestManager.getInstance().shouldVibrateWhenMobDead());
        VibrateManager.getInstance().setVibrateRemoteValues(ABTestManager.getInstance().getUseBattleVibrate(), ABTestManager.getInstance().getUseClickButtonVibrate());
        GainEnergyManager.getInstance().onLoadCompleted();

        // Picks up package 0 atlases if tryLoadPackage queued them during load; otherwise those
        // fields stay null and the package stays flagged as not loaded.
        onExAssetsMaybeLoaded();

        Configuration.settingData.resetLastUsedPlaneId();

        PropConvertManager.getInstance().convert();

        SpecialEventManager.getInstance().clearOutdatedData();

        Constant.prepare();

        // DataVerification runs only when Configuration.goldenFinger is set.
        if (Configuration.goldenFinger) {
            DataVerification.verify();
        }
    }


    /**
     * Collects whichever package 0 atlases are loaded. Fields are only assigned here, never
     * cleared, so a later call after more loading fills the ones still missing, and
     * packageLoaded[0] turns true only once all four are present.
     */
    public void onExAssetsMaybeLoaded() {
        AssetPackageData.PackageData exAssetsPackageData = AssetPackageData.PACKAGES_DATA[0];
        // Despite the name this is the package root; each lookup below adds image/ itself.
        FileHandle imagesFolder = this.basePath.child(exAssetsPackageData.downloadInfo.dstPath);
        // child("image/bigUI.atlas") yields the same path string as loadPackage's
        // imagesFolder.child("bigUI.atlas"), which is the key isLoaded has to match.
        String BigUIPath = imagesFolder.child("image/bigUI.atlas").path();
        if (assetManager.isLoaded(BigUIPath, TextureAtlas.class)) {
            exBigUI = assetManager.get(BigUIPath, TextureAtlas.class);
        }
        String avatarsPath = imagesFolder.child("image/avatars.atlas").path();
        if (assetManager.isLoaded(avatarsPath, TextureAtlas.class)) {
            avatars = assetManager.get(avatarsPath, TextureAtlas.class);
        }
        String bossPiecePath = imagesFolder.child("image/bossPiece.atlas").path();
        if (assetManager.isLoaded(bossPiecePath, TextureAtlas.class)) {
            bossPiece = assetManager.get(bossPiecePath, TextureAtlas.class);
        }
        // Same small or normal choice as getHugeUIAddress, e.g. small mode looks up
        // image/hugeUI_small.atlas inside the package.
        String hugeUIPath = imagesFolder.child("image/hugeUI" + (loadSmallTextures ? "_small.atlas" : "_normal.atlas")).path();
        if (assetManager.isLoaded(hugeUIPath, TextureAtlas.class)) {
            exHugeUI = assetManager.get(hugeUIPath, TextureAtlas.class);
        }
        // All four atlases are needed to mark the package loaded; with a partial package the flag
        // stays false while the atlases that did load remain usable.
        if (exBigUI != null && exHugeUI != null && avatars != null && bossPiece != null) {
            this.packageLoaded[0] = true;
        }

        // SoundManager is notified on every call, whether or not the package loaded.
        SoundManager.getInstance().onExAssetsLoadFinished();

        // Reached even when the package is missing, so exBigUI and exHugeUI may be null here.
        GalaxyAttackGame.addCocosEditorAtlas(exBigUI, exHugeUI);
    }

    /**
     * Indexes packageLoaded directly; an index outside PACKAGES_DATA throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isPackageLoaded(int packageType) {
        return packageLoaded[packageType];
    }

    public boolean isExAssetsLoaded() {
        return isPackageLoaded(0);
    }

    /**
     * A new array on each call in a fixed order; the exBigUI and exHugeUI slots are null while
     * package 0 is not loaded.
     */
    public TextureAtlas[] getCocosEditorAtlases() {
        return new TextureAtlas[]{ui, hugeUI, hugeUI2, bigUI, exBigUI, exHugeUI, temp};
    }

    public FileHandle getBasePath() {
        return basePath;
    }

    /**
     * Package root: basePath joined with its dstPath, the same folder tryLoadPackage and
     * loadPackage read from.
     */
    public FileHandle getAssetPackagePath(int packageType) {
        AssetPackageData.PackageData exAssetsPackageData = AssetPackageData.PACKAGES_DATA[packageType];
        return this.basePath.child(exAssetsPackageData.downloadInfo.dstPath);
    }

    /**
     * Applies the set for the final version: "B" and "C" pick their sets, any other value falls
     * back to A. With the new boss enabled, levelBossBeans is then replaced by the matching *2
     * table; e.g. version C takes stageBoss_C.csv from apply, then stageBoss_C2.csv.
     */
    private void setupBeansBasedOnAB() {
        if (ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("B")) {
            alternativeB.apply(this);
        }else if (ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("C")) {
            alternativeC.apply(this);
        }else {
            alternativeA.apply(this);
        }

        // Runs after apply so the new-boss table overrides the one apply just set.
        if (ABTestManager.getInstance().shouldUseNewBoss()) {
            if (ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("B")) {
                levelBossBeans = assetManager.get("csv/stageBoss_B2.csv", LevelBossLoader.LevelBossBeans.class);
            }else if (ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("C")) {
                levelBossBeans = assetManager.get("csv/stageBoss_C2.csv", LevelBossLoader.LevelBossBeans.class);
            }else {
                levelBossBeans = assetManager.get("csv/stageBoss_2.csv", LevelBossLoader.LevelBossBeans.class);
            }
        }
    }

    /**
     * Fetches every base table, then the three alternative sets, then applies the set for the
     * best-guess version so the tables are consistent before ABTestManager settles;
     * setupBeansBasedOnAB applies again later. Needs loadCsv's queue fully loaded.
     */
    public void loadFinishCsv() {
        levelBeans = assetManager.get("csv/stage.csv", LevelLoader.LevelBeans.class);
        levelBossBeans = assetManager.get("csv/stageBoss.csv", LevelBossLoader.LevelBossBeans.class);
        playerWeaponBeans = assetManager.get("csv/spaceship_attack.csv", PlayerWeaponLoader.PlayerWeaponBeans.class);
        playerBulletBeans = assetManager.get("csv/spaceship_attack_bullet.csv", PlayerBulletLoader.PlayerBulletBeans.class);
        dailyRewardBeans = assetManager.get("csv/DailyReward.csv", DailyRewardLoader.DailyRewardBeans.class);
        itemBeans = assetManager.get("csv/item.csv", ItemLoader.ItemBeans.class);
        spaceshipUnlockBeans = assetManager.get("csv/SpaceshipUnlock.csv", SpaceshipUnlockLoader.SpaceshipUnlockBeans.class);
        spaceshipUpgradeBeans = assetManager.get("csv/SpaceshipUpgrade.csv", SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class);
        missionBeans = assetManager.get("csv/mission.csv", MissionLoader.MissionBeans.class);
        achievementBeans = assetManager.get("csv/achievement.csv", AchievementLoader.AchievementBeans.class);
        droneUnlockBeans = assetManager.get("csv/DroneUnlock.csv", DroneUnlockLoader.DroneUnlockBeans.class);
        droneUpgradeBeans = assetManager.get("csv/DroneUpgrade.csv", DroneUpgradeLoader.DroneUpgradeBeans.class);
        skinBeans = assetManager.get("csv/skin.csv", SkinLoader.SkinBeans.class);
        guideBeans = assetManager.get("csv/guide.csv", GuideLoader.GuideBeans.class);
        saleBeans = assetManager.get("csv/sale.csv", SaleLoader.SaleBeans.class);
        planeTipBeans = assetManager.get("csv/plane_tips.csv", PlaneTipLoader.PlaneTipBeans.class);
        skinUpgradeBeans = assetManager.get("csv/skin_upgrade.csv", SkinUpgradeLoader.SkinUpgradeBeans.class);
        supplyShopEntryBeans = assetManager.get("csv/supply_shop_entries.csv", SupplyShopEntryLoader.SupplyShopEntryBeans.class);
        supplyShopSlotBeans = assetManager.get("csv/supply_shop_slots.csv", SupplyShopSlotLoader.SupplyShopSlotBeans.class);
        levelDailyBeans = assetManager.get("csv/daily_stage.csv", LevelDailyLoader.LevelDailyBeans.class);
        shipBonusBeans = assetManager.get("csv/ship_bonus.csv", ShipBonusLoader.ShipBonusBeans.class);
        boostsShopBeans = assetManager.get("csv/boosts_shop.csv", BoostsShopLoader.BoostsShopBeans.class);
        specialEventBeans = assetManager.get("csv/special_events.csv", SpecialEventLoader.SpecialEventBeans.class);
        specialEventRewardBeans = assetManager.get("csv/special_event_rewards.csv", SpecialEventRewardLoader.SpecialEventRewardBeans.class);
        specialEventShopBeans = assetManager.get("csv/special_event_shop.csv", SpecialEventShopLoader.SpecialEventShopBeans.class);
        rewardBeans = assetManager.get("csv/rewards.csv", RewardLoader.RewardBeans.class);
        itemObtainSourceBeans = assetManager.get("csv/item_obtain_source.csv", ItemObtainSourceLoader.ItemObtainSourceBeans.class);
        holidaySaleBeans = assetManager.get("csv/holiday_sale.csv", HolidaySaleLoader.HolidaySaleBeans.class);
        gameConfig = assetManager.get("csv/json_config/game_config.json", GameConfig.class);

        // All three sets are fetched whatever is chosen later, since both the best guess and the
        // final version can pick any of them; A reads the same base paths fetched above.
        alternativeA.onLoaded(assetManager);
        alternativeB.onLoaded(assetManager);
        alternativeC.onLoaded(assetManager);

        // Same B, C or other dispatch as setupBeansBasedOnAB, but driven by the best-guess
        // version.
        if (ABTestManager.getInstance().bestGuessUseNewDataSet1_2_6Version().equals("B")) {
            alternativeB.apply(this);
        }else if (ABTestManager.getInstance().bestGuessUseNewDataSet1_2_6Version().equals("C")) {
            alternativeC.apply(this);
        }else {
            alternativeA.apply(this);
        }

        // The managers keep references to the tables, so they are given the ones just applied;
        // loadfinished repeats these calls after the final choice.
        SupplyDepotManager.getInstance().setSupplyBeans(Assets.instance.gameConfig.getSupplyDepotConfig());
        PlaneUpgradeManager.getInstance().setUpgradeBeans(Assets.instance.spaceshipUpgradeBeans, Assets.instance.spaceshipUnlockBeans);
        SpecialEventManager.getInstance().setRewardBeans(Assets.instance.specialEventRewardBeans);
        RewardsManager.getInstance().setRewardBeans(Assets.instance.rewardBeans);
    }

    /**
     * Fetches each font loadFont queued and stores it in fontMap under its name.
     */
    private void loadFontFinish() {
        String[] fontName = GalaxyAttackGame.fontName;
        for (int i = 0; i < fontName.length; i++) {
            BitmapFont get = assetManager.get("cocos/font/" + fontName[i] + ".fnt", BitmapFont.class);
            // Turns on libgdx color markup, such as [RED], for text drawn with this font.
            get.getData().markupEnabled = true;
            fontMap.put(fontName[i], get);
        }
    }

    /**
     * Music failures are skipped so a missing track cannot stop loading; every other failure is
     * rethrown, which stops the load.
     */
    @Override
    public void error(AssetDescriptor descriptor, Throwable e) {
        // music load failures are only logged
        if (descriptor.type == Music.class) {
            Gdx.app.log("Assets", "load music failed", e);
            return;
        }
        // Unchecked exceptions pass through unchanged; checked ones are wrapped in
        // GdxRuntimeException because this interface method declares no exceptions.
        if (e instanceof RuntimeException) {
            throw (RuntimeException)e;
        }else {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * One complete alternative table set. The order is load to queue, AssetManager finishing,
     * onLoaded to fetch into the fields, then apply to copy into Assets; apply before onLoaded
     * would copy nulls.
     */
    static class AlternativeData {
        /**
         * suffix covers the main group of tables; extra1Suffix covers bullets, skins and supply
         * slots; extra2Suffix covers the holiday sale table.
         */
        private final String suffix;
        private final String extra1Suffix;
        private final String extra2Suffix;

        /**
         * Only the tables that vary between sets; Assets fields not listed here, such as itemBeans
         * or guideBeans, keep the base files loaded by loadFinishCsv.
         */
        private AchievementLoader.AchievementBeans achievementBeans;
        private BoostsShopLoader.BoostsShopBeans boostsShopBeans;
        private DailyRewardLoader.DailyRewardBeans dailyRewardBeans;
        private DroneUnlockLoader.DroneUnlockBeans droneUnlockBeans;
        private DroneUpgradeLoader.DroneUpgradeBeans droneUpgradeBeans;
        private GameConfig gameConfig;
        private LevelLoader.LevelBeans levelBeans;
        private LevelBossLoader.LevelBossBeans levelBossBeans;
        private LevelDailyLoader.LevelDailyBeans levelDailyBeans;
        private MissionLoader.MissionBeans missionBeans;
        private PlayerWeaponLoader.PlayerWeaponBeans playerWeaponBeans;
        private PlayerBulletLoader.PlayerBulletBeans playerBulletBeans;
        private RewardLoader.RewardBeans rewardBeans;
        private SaleLoader.SaleBeans saleBeans;
        private SkinUpgradeLoader.SkinUpgradeBeans skinUpgradeBeans;
        private SkinLoader.SkinBeans skinBeans;
        private SupplyShopEntryLoader.SupplyShopEntryBeans supplyShopEntryBeans;
        private SupplyShopSlotLoader.SupplyShopSlotBeans supplyShopSlotBeans;
        private SpaceshipUnlockLoader.SpaceshipUnlockBeans spaceshipUnlockBeans;
        private SpaceshipUpgradeLoader.SpaceshipUpgradeBeans spaceshipUpgradeBeans;
        private SpecialEventRewardLoader.SpecialEventRewardBeans specialEventRewardBeans;
        private HolidaySaleLoader.HolidaySaleBeans holidaySaleBeans;

        AlternativeData(String suffix, String extra1Suffix, String extra2Suffix) {
            this.suffix = suffix;
            this.extra1Suffix = extra1Suffix;
            this.extra2Suffix = extra2Suffix;
        }

        /**
         * Builds each path as prefix + suffix + extension, e.g. with "_B" "csv/sale" becomes
         * "csv/sale_B.csv". The list must stay in step with onLoaded, which gets the same paths.
         */
        void load(AssetManager assetManager) {
            assetManager.load("csv/achievement" + suffix + ".csv", AchievementLoader.AchievementBeans.class);
            assetManager.load("csv/boosts_shop" + suffix + ".csv", BoostsShopLoader.BoostsShopBeans.class);
            assetManager.load("csv/daily_stage" + suffix + ".csv", LevelDailyLoader.LevelDailyBeans.class);
            assetManager.load("csv/DailyReward" + suffix + ".csv", DailyRewardLoader.DailyRewardBeans.class);
            assetManager.load("csv/DroneUnlock" + suffix + ".csv", DroneUnlockLoader.DroneUnlockBeans.class);
            assetManager.load("csv/DroneUpgrade" + suffix + ".csv", DroneUpgradeLoader.DroneUpgradeBeans.class);
            assetManager.load("csv/rewards" + suffix + ".csv", RewardLoader.RewardBeans.class);
            assetManager.load("csv/sale" + suffix + ".csv", SaleLoader.SaleBeans.class);
            assetManager.load("csv/skin_upgrade" + suffix + ".csv", SkinUpgradeLoader.SkinUpgradeBeans.class);
            assetManager.load("csv/SpaceshipUnlock" + suffix + ".csv", SpaceshipUnlockLoader.SpaceshipUnlockBeans.class);
            assetManager.load("csv/SpaceshipUpgrade" + suffix + ".csv", SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class);
            assetManager.load("csv/stage" + suffix + ".csv", LevelLoader.LevelBeans.class);
            assetManager.load("csv/stageBoss" + suffix + ".csv", LevelBossLoader.LevelBossBeans.class);
            assetManager.load("csv/supply_shop_entries" + suffix + ".csv", SupplyShopEntryLoader.SupplyShopEntryBeans.class);
            assetManager.load("csv/special_event_rewards" + suffix + ".csv", SpecialEventRewardLoader.SpecialEventRewardBeans.class);
            assetManager.load("csv/json_config/game_config" + suffix + ".json", GameConfig.class);
            assetManager.load("csv/mission" + suffix + ".csv", MissionLoader.MissionBeans.class);
            assetManager.load("csv/spaceship_attack" + suffix + ".csv", PlayerWeaponLoader.PlayerWeaponBeans.class);

            // The two extra groups use their own suffixes, which may differ from suffix, as in B
            // and C.
            loadExtra1(assetManager, extra1Suffix);
            loadExtra2(assetManager, extra2Suffix);
        }

        /**
         * Takes the suffix as a parameter; load passes extra1Suffix.
         */
        void loadExtra1(AssetManager assetManager, String extraSuffix) {
            assetManager.load("csv/spaceship_attack_bullet" + extraSuffix + ".csv", PlayerBulletLoader.PlayerBulletBeans.class);
            assetManager.load("csv/skin" + extraSuffix + ".csv", SkinLoader.SkinBeans.class);
            assetManager.load("csv/supply_shop_slots" + extraSuffix + ".csv", SupplyShopSlotLoader.SupplyShopSlotBeans.class);
        }

        /**
         * Takes the suffix as a parameter; load passes extra2Suffix.
         */
        void loadExtra2(AssetManager assetManager, String extraSuffix) {
            assetManager.load("csv/holiday_sale" + extraSuffix + ".csv", HolidaySaleLoader.HolidaySaleBeans.class);
        }

        /**
         * Reads back the paths load queued; for set A, whose load is not called, these are the
         * base paths loadCsv queued. Any path not yet loaded makes AssetManager.get throw.
         */
        void onLoaded(AssetManager assetManager) {
            achievementBeans = assetManager.get("csv/achievement" + suffix + ".csv", AchievementLoader.AchievementBeans.class);
            boostsShopBeans = assetManager.get("csv/boosts_shop" + suffix + ".csv", BoostsShopLoader.BoostsShopBeans.class);
            levelDailyBeans = assetManager.get("csv/daily_stage" + suffix + ".csv", LevelDailyLoader.LevelDailyBeans.class);
            dailyRewardBeans = assetManager.get("csv/DailyReward" + suffix + ".csv", DailyRewardLoader.DailyRewardBeans.class);
            droneUnlockBeans = assetManager.get("csv/DroneUnlock" + suffix + ".csv", DroneUnlockLoader.DroneUnlockBeans.class);
            droneUpgradeBeans = assetManager.get("csv/DroneUpgrade" + suffix + ".csv", DroneUpgradeLoader.DroneUpgradeBeans.class);
            rewardBeans = assetManager.get("csv/rewards" + suffix + ".csv", RewardLoader.RewardBeans.class);
            saleBeans = assetManager.get("csv/sale" + suffix + ".csv", SaleLoader.SaleBeans.class);
            skinUpgradeBeans = assetManager.get("csv/skin_upgrade" + suffix + ".csv", SkinUpgradeLoader.SkinUpgradeBeans.class);
            spaceshipUnlockBeans = assetManager.get("csv/SpaceshipUnlock" + suffix + ".csv", SpaceshipUnlockLoader.SpaceshipUnlockBeans.class);
            spaceshipUpgradeBeans = assetManager.get("csv/SpaceshipUpgrade" + suffix + ".csv", SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class);
            levelBeans = assetManager.get("csv/stage" + suffix + ".csv", LevelLoader.LevelBeans.class);
            levelBossBeans = assetManager.get("csv/stageBoss" + suffix + ".csv", LevelBossLoader.LevelBossBeans.class);
            supplyShopEntryBeans = assetManager.get("csv/supply_shop_entries" + suffix + ".csv", SupplyShopEntryLoader.SupplyShopEntryBeans.class);
            specialEventRewardBeans = assetManager.get("csv/special_event_rewards" + suffix + ".csv", SpecialEventRewardLoader.SpecialEventRewardBeans.class);
            gameConfig = assetManager.get("csv/json_config/game_config" + suffix + ".json", GameConfig.class);
            missionBeans = assetManager.get("csv/mission" + suffix + ".csv", MissionLoader.MissionBeans.class);
            playerWeaponBeans = assetManager.get("csv/spaceship_attack" + suffix + ".csv", PlayerWeaponLoader.PlayerWeaponBeans.class);

            // Extra groups are fetched with the same suffixes load used for them.
            onLoadedExtra1(assetManager, extra1Suffix);
            onLoadedExtra2(assetManager, extra2Suffix);
        }

        private void onLoadedExtra1(AssetManager assetManager, String extraSuffix) {
            playerBulletBeans = assetManager.get("csv/spaceship_attack_bullet" + extraSuffix + ".csv", PlayerBulletLoader.PlayerBulletBeans.class);
            skinBeans = assetManager.get("csv/skin" + extraSuffix + ".csv", SkinLoader.SkinBeans.class);
            supplyShopSlotBeans = assetManager.get("csv/supply_shop_slots" + extraSuffix + ".csv", SupplyShopSlotLoader.SupplyShopSlotBeans.class);
        }

        private void onLoadedExtra2(AssetManager assetManager, String extraSuffix) {
            holidaySaleBeans = assetManager.get("csv/holiday_sale" + extraSuffix + ".csv", HolidaySaleLoader.HolidaySaleBeans.class);
        }

        /**
         * Assigns references, so Assets and this set share the same bean objects afterwards; the
         * managers given beans after an apply see these same objects.
         */
        public void apply(Assets assets) {
            assets.achievementBeans = achievementBeans;
            assets.boostsShopBeans = boostsShopBeans;
            assets.levelDailyBeans = levelDailyBeans;
            assets.dailyRewardBeans = dailyRewardBeans;
            assets.droneUnlockBeans = droneUnlockBeans;
            assets.droneUpgradeBeans = droneUpgradeBeans;
            assets.rewardBeans = rewardBeans;
            assets.saleBeans = saleBeans;
            assets.skinUpgradeBeans = skinUpgradeBeans;
            assets.spaceshipUnlockBeans = spaceshipUnlockBeans;
            assets.spaceshipUpgradeBeans = spaceshipUpgradeBeans;
            assets.levelBeans = levelBeans;
            assets.levelBossBeans = levelBossBeans;
            assets.supplyShopEntryBeans = supplyShopEntryBeans;
            assets.specialEventRewardBeans = specialEventRewardBeans;
            assets.holidaySaleBeans = holidaySaleBeans;
            assets.gameConfig = gameConfig;
            assets.missionBeans = missionBeans;
            assets.playerWeaponBeans = playerWeaponBeans;
            assets.playerBulletBeans = playerBulletBeans;
            assets.skinBeans = skinBeans;
            assets.supplyShopSlotBeans = supplyShopSlotBeans;
        }
    }
}
