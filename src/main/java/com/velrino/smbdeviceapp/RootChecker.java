package com.velrino.smbdeviceapp;

import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RootChecker extends ReactContextBaseJavaModule {

    private static final String TAG = "RootChecker";

    public static boolean reportedRoot = false;



    RootChecker(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RootChecker";
    }


    @ReactMethod
    public void isDeviceRooted(Callback cb) {
        StringBuilder sb = new StringBuilder();
        // Short-circuit order: checks stop at the first hit, so the checks that spawn processes
        // (getprop, mount, which) run only when the cheaper file and package checks found nothing.
        boolean res = checkForTestKeys(sb) ||
                checkForSuCommand(sb) ||
                checkForSuperuserApk(sb) ||
                detectRootInstalledPackages(this.getReactApplicationContext(), sb) ||
                checkForDangerousProps(sb) ||
                checkForRWPaths(sb) ||
                checkWhichSuExists(sb);

        // Error-first callback shape: null error, then the boolean result.
        cb.invoke(null, res);
    }

    /**
     * Checks whether the build was signed with test keys.
     */
    private static boolean checkForTestKeys(StringBuilder sb) {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, so it is checked before the substring test.
        if (buildTags != null && buildTags.contains("test-keys")) {
            sb.append("test-keys! ");
            return true;
        }
        return false;
    }

    /**
     * Checks whether a known superuser APK is present in /system/app.
     */
    private static boolean checkForSuperuserApk(StringBuilder sb) {
        for (int i = 0; i < RootConsts.knownSuperUserAPK.length; i++) {
            try {
                // A failure on one entry is swallowed so the remaining names are still tried.
                File apk = new File("/system/app/" + RootConsts.knownSuperUserAPK[i] + ".apk");
                if (apk.exists()) {
                    sb.append(apk.getName()).append(" is installed and is a root application! ");
                    return true;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    /**
     * Root apps are using su binary, check if it exists in any known or PATH directory.
     *
     * @return If an su binary was found
     */
    private static boolean checkForSuCommand(StringBuilder sb) {
        // The set removes directories listed both in PATH and in the known list. Every entry must
        // end with "/", because checkIfFileExists only concatenates.
        HashSet<String> paths = new HashSet<>();
        paths.addAll(RootUtils.getPATHDirs());
        paths.addAll(Arrays.asList(RootConsts.knownDirsforSu));

        boolean found = false;
        for (String suBinary : RootConsts.knownSuBinaries) {

            // For each binary name, every directory is tried; the first match ends both loops.
            found = checkIfFileExists(paths.toArray(new String[paths.size()]), suBinary, sb);

            if (found) break;
        }

        if (!found) { // fall back to the backup locations
            found = checkIfFileExists(RootConsts.knownDirsforSuBackup, "su-backup", sb);
        }

        return found;
    }

    private static boolean checkIfFileExists(String[] directories, String name, StringBuilder sb) {
        boolean found = false;
        for (String directory : directories) {
            // Plain concatenation, e.g. "/system/bin/" + "su" gives "/system/bin/su".
            File f = new File(directory + name);
            if (f.exists()) {
                found = true;
                sb.append("Su found on: ").append(directory).append(" ").append(name).append("! ");
                break;
            }
        }
        return found;
    }



    /**
     * Checks for installed root, dangerous or root cloaking apps.
     *
     * @return If such an app is detected.
     */
    private static boolean detectRootInstalledPackages(ReactApplicationContext reactContext, StringBuilder sb) {

        // The list order decides which package is reported when several are installed. Duplicates
        // only cost extra lookups.
        ArrayList<String> rootRelatedPackages = new ArrayList<>();
        rootRelatedPackages.addAll(Arrays.asList(RootConsts.knownRootAppsPackages));
        rootRelatedPackages.addAll(Arrays.asList(RootConsts.knownDangerousAppsPackages));
        rootRelatedPackages.addAll(Arrays.asList(RootConsts.knownRootCloakingPackages));
        rootRelatedPackages.addAll(Arrays.asList(RootConsts.knownRootAppsPackagesFromSandblast));

        return isAnyPackageFromListInstalled(reactContext, rootRelatedPackages, sb);
    }

    /**
     * Check if any app from the given package list is installed.
     *
     * @param packages array of package names to be tested if installed
     * @return if a package in the list is installed or not
     */
    private static boolean isAnyPackageFromListInstalled(ReactApplicationContext reactContext, List<String> packages, StringBuilder sb) {
        boolean doesContain = false;
        PackageManager pm = reactContext.getPackageManager();

        for (String packageName : packages) {
            try {
                // Flags 0 only asks whether the package exists; NameNotFoundException means it is
                // absent.
                pm.getPackageInfo(packageName, 0);
                doesContain = true;
                sb.append("Root management app detected: ").append(packageName);
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }

        return doesContain;
    }

    /**
     * Checks whether ro.debuggable or ro.secure have insecure values.
     */
    private static boolean checkForDangerousProps(StringBuilder sb) {

        final Map<String, String> dangerousProps = new HashMap<>();
        dangerousProps.put("ro.debuggable", "1");
        dangerousProps.put("ro.secure", "0");

        // getprop prints lines like "[ro.debuggable]: [1]", which contain both the key and the
        // bracketed value "[1]".
        String[] lines = RootUtils.execCommandReader("getprop");
        if (lines == null) {
            // getprop failed
            for (Map.Entry<String, String> entry : dangerousProps.entrySet()) {
                // Fallback when getprop cannot be started. A null property counts as not
                // dangerous.
                String foundProp = RootUtils.getSystemProperty(entry.getKey());
                boolean ok = false;
                if (foundProp != null) {
                    ok = (entry.getValue()).equals(foundProp);
                }
                if (ok) {
                    sb.append("Dangerous prop: ").append(foundProp).append("! ");
                    return true;
                }
            }
        } else {
            // getprop succeeded
            for (String line : lines) {
                for (String key : dangerousProps.keySet()) {
                    if (line.contains(key)) {
                        String badValue = "[" + dangerousProps.get(key) + "]";
                        if (line.contains(badValue)) {
                            sb.append("key: ").append(badValue).append(" detected! ");
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * Finds out if some commonly checked paths have been mounted with RW flag, indicating that root status may be enabled.
     *
     * @return If such a path was found; the path and mount line are appended
     */
    private static boolean checkForRWPaths(StringBuilder sb) {

        String[] lines = RootUtils.execCommandReader("mount");
        if (lines == null) {
            // we can't read
            return false;
        }

        for (String line : lines) {

            // Reads "device mountpoint type options ..." fields, e.g. "/dev/block/dm-0 /system
            // ext4 rw,seclabel 0 0" gives mountPoint "/system" and options "rw,seclabel", or the
            // form of current Android's mount, "/dev/block/dm-0 on /system type ext4 (rw,seclabel)".
            // Lines with fewer than four fields are skipped.
            String[] args = line.split(" ");
            if (args.length < 4) {
                continue;
            }
            boolean onForm = args.length >= 6 && args[1].equals("on");
            String mountPoint = onForm ? args[2] : args[1];
            String mountOptions = onForm ? args[5].replace("(", "").replace(")", "") : args[3];
            for (String pathToCheck : RootConsts.pathsThatShouldNotBeWrtiable) {
                if (mountPoint.equalsIgnoreCase(pathToCheck)) {
                    // Options are compared whole, so only an exact "rw" entry counts.
                    for (String option : mountOptions.split(",")) {
                        if (option.equalsIgnoreCase("rw")) {
                            sb.append(pathToCheck).append(" path is mounted with rw permissions ").append(line).append(" ! ");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs "which su" and reports whether it printed a result.
     */
    private static boolean checkWhichSuExists(StringBuilder sb) {
        Process process = null;
        try {
            if (!new File("/system/xbin/which").exists()) {
                return false;
            }
            // The array form of exec runs the binary directly, with no shell.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line counts as a hit; no output means which found no su.
            if (in.readLine() == null) {
                return false;
            }
            sb.append("which su exec OK! ");
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                // Runs on every return path, so the child process is not left running.
                process.destroy();
            }
        }
    }
}
