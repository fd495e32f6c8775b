/*
 * Static description of the single downloadable extra asset package: its content version, the
 * animations, atlases, bullet animations, images and music it contains, and where to download it.
 * Callers index PACKAGES_DATA, whose only entry sits at PACKAGE_EX_ASSET, and read the public
 * final fields of PackageData and DownloadInfo. Both nested types have private constructors, so
 * only this class creates them, and every instance is built when the class is initialized. The
 * arrays are shared by reference, so final stops a field from being reassigned but does not stop
 * its elements from being changed.
 */
package com.quavivex.assets;

public class AssetPackageData {

    private static final String EX_ASSETS_JSON_URL = "https://storage.example/galaxy1/ex_assets_4.json";
    private static final String EX_ASSETS_ZIP_URL = "https://storage.example/galaxy1/ex_assets_4.zip";

    /**
     * Version of the package contents; it equals the toVersion of the last upgrade step in
     * EX_ASSETS_DOWNLOAD_INFO.
     */
    private static final int EX_ASSET_VERSION = 4;
    /**
     * Index of the extra asset package in PACKAGES_DATA.
     */
    public static final int PACKAGE_EX_ASSET = 0;

    /**
     * Every animation name in the package, including some that the necessary list omits, such as
     * unlock and shengjilanxing.
     */
    private static final String[] EX_ASSET_FULL_ANIMATIONS =  {"7_shandianlian", "boom_10", "boom_10b", "boss13_laser", "boss_10", "boss_11", "boss_11a", "boss_12", "boss_14", "boss_14a", "boss_15", "boss_16", "boss_16a", "boss_17", "boss_17a", "boss_18", "boss_19", "boss_19a", "boss_2", "boss_20", "boss_20a", "boss_3", "boss_3a", "boss_4", "boss_5", "boss_5a", "boss_6", "boss_6a", "boss_7", "boss_8", "boss_9", "boss_9a", "dianliu", "drone1", "drone2", "drone3", "drone4", "feijixuanze", "freak1_zd", "freak_1", "freak_1a", "freak_1b", "freak_2", "freak_3", "freak_4", "freak_bz", "jiesuo1", "jiesuo2", "jiguanggj", "laser1", "laser10", "laser4", "laser6", "laser7", "laser8", "laser9", "laser11", "laser_hit", "liuguang", "pao_bao", "plane10", "plane10_1", "plane4", "plane5", "plane6", "plane7", "plane8", "plane8_dun", "plane9", "shengjijindu", "shengjilanxing", "shufu", "try", "unlock", "xg_beiji", "xiaoguaibing", "xuanwo", "xw_bz", "yq_bao", "yujing", "boss_32", "boss_33", "boss_38", "boss_39", "boss_32_idle", "boss_33_idle", "boss_38_idle", "boss_39_idle", "baozha", "zhuizong", "boss33_laser_10006", "boss33_laser_10007", "fbd", "xinjufeng", "xhq", "xxjg", "baodian", "xinbaodian"};
    /**
     * The necessary animation names are in a different order from the full list, so their
     * positions do not line up with it.
     */
    private static final String[] EX_ASSET_NECESSARY_ANIMATIONS = {"plane4", "plane5", "plane6", "plane7", "plane8", "plane9", "plane10", "plane10_1", "drone1", "drone2", "drone3", "drone4", "boss_2", "boss_3", "boss_4", "boss_5", "boss_6", "boss_7", "boss_8", "boss_9", "boss_10", "boss_11", "boss_12", "boss_14", "boss_15", "boss_16", "boss_17", "boss_18", "boss_19", "boss_20", "boss_3a", "boss_5a", "boss_6a", "boss_9a", "boss_11a", "boss_14a", "boss_16a", "boss_17a", "boss_19a", "boss_20a", "boss13_laser", "yujing", "freak1_zd", "freak_1", "freak_2", "freak_3", "freak_4", "freak_1a", "freak_1b", "laser1", "laser4", "laser6", "laser7", "laser8", "laser10", "laser_hit", "jiguanggj", "laser9", "laser11", "xiaoguaibing", "pao_bao", "yq_bao", "boom_10", "boom_10b", "7_shandianlian", "dianliu", "liuguang", "freak_bz", "xg_beiji", "shufu", "plane8_dun", "xuanwo", "shengjijindu", "try", "jiesuo1", "jiesuo2", "feijixuanze", "xw_bz", "boss_32", "boss_33", "boss_38", "boss_39", "boss_32_idle", "boss_33_idle", "boss_38_idle", "boss_39_idle", "baozha", "zhuizong", "boss33_laser_10006", "boss33_laser_10007","fbd","xinjufeng","xhq","xxjg","xinbaodian"};
    private static final String[] EX_ASSET_FULL_ANIMATION_ATLAS = {"boss", "boss2", "bullets", "enemy", "plane", "ui", "ui_opt", "game1", "game2", "game3", "game4"};
    /**
     * Same names in the same order as the full atlas list, except that ui_opt is left out.
     */
    private static final String[] EX_ASSET_NECESSARY_ANIMATION_ATLAS = {"boss", "boss2", "bullets", "enemy", "plane", "ui", "game1", "game2", "game3", "game4"};
    private static final String[] EX_ASSET_BULLET_ANIMATIONS = {"bullet33"};

    /**
     * The two image lists match except in the last entry, which is hugeUI_normal here and
     * hugeUI_small in the small list.
     */
    private static final String[] EX_ASSET_IMAGES = {"avatars", "bigUI", "bossPiece", "hugeUI_normal"};
    private static final String[] EX_ASSET_SMALL_IMAGES = {"avatars", "bigUI", "bossPiece", "hugeUI_small"};
    private static final String[] EX_ASSET_MUSIC = {"plane_menu"};


    /**
     * Full zip and JSON locations, two path names, and the upgrade steps. Each step's toVersion
     * equals the next step's fromVersion, running from 1 up to 4.
     */
    private static final DownloadInfo EX_ASSETS_DOWNLOAD_INFO = new DownloadInfo(
            EX_ASSETS_ZIP_URL,
            EX_ASSETS_JSON_URL,
            "ex_assets",
            "ex_assets.zip",
            new DownloadInfo.Upgrade[] {
                    new DownloadInfo.Upgrade(1, 2, "https://storage.example/galaxy1/ex_assets_upgrade_1_2.zip", "https://storage.example/galaxy1/ex_assets_upgrade_1_2.json"),
                    new DownloadInfo.Upgrade(2, 3, "https://storage.example/galaxy1/ex_assets_upgrade_2_3.zip", "https://storage.example/galaxy1/ex_assets_upgrade_2_3.json"),
                    new DownloadInfo.Upgrade(3, 4, "https://storage.example/galaxy1/ex_assets_upgrade_3_4.zip", "https://storage.example/galaxy1/ex_assets_upgrade_3_4.json")
            }
    );

    /**
     * Must stay declared below every array and the download info it bundles, because static
     * initializers run in text order. Arguments follow PackageData's constructor order, whose many
     * adjacent String[] parameters the compiler cannot tell apart if swapped.
     */
    public static final PackageData[] PACKAGES_DATA =  {new PackageData(
            EX_ASSET_VERSION,
            EX_ASSET_FULL_ANIMATIONS,
            EX_ASSET_NECESSARY_ANIMATIONS,
            EX_ASSET_FULL_ANIMATION_ATLAS,
            EX_ASSET_NECESSARY_ANIMATION_ATLAS,
            EX_ASSET_BULLET_ANIMATIONS,
            EX_ASSET_IMAGES,
            EX_ASSET_SMALL_IMAGES,
            EX_ASSET_MUSIC,
            EX_ASSETS_DOWNLOAD_INFO
    )};

    /**
     * Download locations for a whole package, two path names, and the steps that move an older
     * package version forward.
     */
    public static class DownloadInfo {
        public final String zipUrl;
        public final String jsonUrl;
        public final String dstPath;
        public final String zipPath;
        /**
         * Steps are kept in the order given; nothing here sorts or checks them.
         */
        public final Upgrade[] upgrades;

        private DownloadInfo(String zipUrl, String jsonUrl, String dstPath, String zipPath, Upgrade[] upgrades) {
            this.zipUrl = zipUrl;
            this.jsonUrl = jsonUrl;
            this.dstPath = dstPath;
            this.zipPath = zipPath;
            this.upgrades = upgrades;
        }

        /**
         * One step from fromVersion to toVersion, with its own zip and JSON locations.
         */
        public static class Upgrade {
            public final int fromVersion;
            public final int toVersion;
            public final String zipUrl;
            public final String jsonUrl;

            public Upgrade(int fromVersion, int toVersion, String zipUrl, String jsonUrl) {
                this.fromVersion = fromVersion;
                this.toVersion = toVersion;
                this.zipUrl = zipUrl;
                this.jsonUrl = jsonUrl;
            }
        }
    }

    /**
     * Bundles one package's content lists with its version and download info.
     */
    public static class PackageData {
        /**
         * Set from EX_ASSET_VERSION for the extra package.
         */
        public final int version;
        public final String[] animationNames;
        public final String[] necessaryAnimationNames;
        public final String[] animationAtlas;
        public final String[] necessaryAnimationAtlas;
        public final String[] bulletAnimations;
        public final String[] imageNames;
        public final String[] smallImageNames;
        public final String[] musics;
        public final DownloadInfo downloadInfo;

        private PackageData(int version, String[] animationNames, String[] necessaryAnimationNames, String[] animationAtlas, String[] necessaryAnimationAtlas, String[] bulletAnimations, String[] imageNames, String[] smallImageNames, String[] musics, DownloadInfo downloadInfo) {
            this.version = version;
            this.animationNames = animationNames;
            this.necessaryAnimationNames = necessaryAnimationNames;
            this.animationAtlas = animationAtlas;
            this.necessaryAnimationAtlas = necessaryAnimationAtlas;
            this.bulletAnimations = bulletAnimations;
            this.imageNames = imageNames;
            this.smallImageNames = smallImageNames;
            this.musics = musics;
            this.downloadInfo = downloadInfo;
        }
    }
}
