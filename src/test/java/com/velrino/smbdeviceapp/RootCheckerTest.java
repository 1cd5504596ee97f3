/*
 * Runs RootChecker.isDeviceRooted under Robolectric and checks its callback, which must carry no
 * error and a Boolean verdict. Each test starts from release-keys build tags. Test-keys tags, an
 * installed root manager package, or a mount listing /system read-write must each turn the verdict
 * to true.
 */
package com.velrino.smbdeviceapp;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.reactlibrary.RecordingCallback;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Surefire gives the test JVM an Android device's PATH (pom.xml), so the host's su is not seen.
 */
@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {
    private ReactApplicationContext reactContext;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // With release-keys tags the build tags give no sign of root, so the other checks decide.
        ShadowBuild.setTags("release-keys");
    }

    private Object[] isDeviceRooted() throws InterruptedException {
        RecordingCallback callback = new RecordingCallback();
        new RootChecker(reactContext).isDeviceRooted(callback);
        return callback.await();
    }

    @Test
    public void deviceWithoutRootIsNotRooted() throws Exception {
        assertArrayEquals(new Object[]{null, false}, isDeviceRooted());
    }

    @Test
    public void testKeysOrAnInstalledRootAppMeanRooted() throws Exception {
        // Test-keys tags alone are enough for the verdict true.
        ShadowBuild.setTags("test-keys");
        assertArrayEquals(new Object[]{null, true}, isDeviceRooted());

        // The tags are reset so that only the installed package can cause the verdict.
        ShadowBuild.setTags("release-keys");
        PackageInfo rootManager = new PackageInfo();
        // This package is one of RootConsts.knownRootAppsPackages.
        rootManager.packageName = "eu.chainfire.supersu";
        shadowOf(reactContext.getPackageManager()).installPackage(rootManager);
        assertArrayEquals(new Object[]{null, true}, isDeviceRooted());
    }

    @Test
    public void aSystemPathMountedReadWriteMeansRooted() throws Exception {
        // Writes an executable shell script named mount that prints one mount line, which the test
        // expects the checker to run and read.
        File mount = new File("target/device-bin/mount");
        mount.getParentFile().mkdirs();
        try {
            // current Android's mount prints "device on mountpoint type fs (options)"
            for (String options : new String[]{"ro,seclabel", "rw,seclabel"}) {
                Files.write(mount.toPath(), ("#!/bin/sh\necho '/dev/block/dm-0 on /system type ext4 ("
                        + options + ")'\n").getBytes());
                mount.setExecutable(true);
                // /system is in RootConsts.pathsThatShouldNotBeWrtiable, so "rw" options must give
                // true and "ro" false.
                assertArrayEquals(new Object[]{null, options.startsWith("rw")}, isDeviceRooted());
            }
        } finally {
            // Deleted afterwards so that no later run finds this mount script.
            mount.delete();
        }
    }
}
