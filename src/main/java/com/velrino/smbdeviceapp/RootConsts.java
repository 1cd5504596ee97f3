package com.velrino.smbdeviceapp;

/**
 * Lists that RootChecker looks for on the device.
 */
final class RootConsts {

    private RootConsts() {
    }

    /**
     * Superuser APK names under /system/app/, without ".apk".
     */
    static final String[] knownSuperUserAPK = {
            "Superuser",
            "SuperSU",
            "Kinguser",
            "Magisk",
    };

    /**
     * File names of su binaries.
     */
    static final String[] knownSuBinaries = {
            "su",
            "daemonsu",
    };

    /**
     * Directories that an su binary is put in; each ends with "/".
     */
    static final String[] knownDirsforSu = {
            "/system/bin/",
            "/system/xbin/",
            "/system/sbin/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/vendor/bin/",
            "/su/bin/",
            "/sbin/",
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
    };

    /**
     * Directories that a backup of the su binary, "su-backup", is kept in; each ends with "/".
     */
    static final String[] knownDirsforSuBackup = {
            "/system/bin/",
            "/system/xbin/",
            "/system/bin/.ext/",
    };

    /**
     * Packages of root managers.
     */
    static final String[] knownRootAppsPackages = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
    };

    /**
     * Packages of apps that need root to patch or take apart other apps.
     */
    static final String[] knownDangerousAppsPackages = {
            "com.koushikdutta.rommanager",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.luckypatcher",
            "com.ramdroid.appquarantine",
            "com.android.vending.billing.InAppBillingService.COIN",
    };

    /**
     * Packages of apps that hide root from other apps.
     */
    static final String[] knownRootCloakingPackages = {
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "com.saurik.substrate",
            "com.amphoras.hidemyroot",
            "com.formyhm.hideroot",
    };

    /**
     * Further packages of rooting tools and root managers.
     */
    static final String[] knownRootAppsPackagesFromSandblast = {
            "me.weishu.kernelsu",
            "me.bmax.apatch",
            "io.github.vvb2060.magisk",
            "com.alephzain.framaroot",
            "com.zhiqupk.root.global",
            "com.smedialink.oneclickroot",
    };

    /**
     * System mount points that are mounted read-only on a device that is not rooted.
     */
    static final String[] pathsThatShouldNotBeWrtiable = {
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor",
            "/vendor/bin",
            "/sbin",
            "/etc",
    };
}
