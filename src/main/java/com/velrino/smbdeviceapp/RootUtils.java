package com.velrino.smbdeviceapp;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

class RootUtils {

    private static final String TAG = "RootUtils";

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private RootUtils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * Get all of the paths that are listed in the PATH environment variable.
     *
     * @return A list of all the paths listed in the PATH environment variable.
     */
    static HashSet<String> getPATHDirs() {
        final String system_PATH = System.getenv("PATH");
        String sep = System.getProperty("file.separator");
        final HashSet<String> PATHSet = new HashSet<String>();

        if (system_PATH != null) {
            List<String> pathsArr = Arrays.asList(system_PATH.split(System
                    .getProperty("path.separator")));

            for (String string : pathsArr) {
                // Each entry ends with the separator so callers can append a file name, e.g.
                // "/system/bin" becomes "/system/bin/".
                if (string.endsWith(sep)) {
                    PATHSet.add(string);
                } else {
                    PATHSet.add(string + sep);
                }
            }
        }

        return PATHSet;
    }

    /**
     * Like System.getProperty, uses reflection.
     *
     * @param str
     * @return
     */
    static String getSystemProperty(final String str) {
        String _ret = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // yields null.
            _ret = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _ret;
    }

    /**
     * Run <code> command </ code> and get its output split into lines
     *
     * @param command
     * @return
     */
    static String[] execCommandReader(@NonNull final String command) {
        Process process = null;
        InputStream is = null;
        try {
            // exec(String) splits the command on whitespace and uses no shell. Null is returned
            // when the process cannot start.
            process = Runtime.getRuntime().exec(command);
            is = process.getInputStream();

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return null;
        }

        String data = "";

        try {
            // "\\A" makes the whole stream one token. Empty output throws, leaving data "", so the
            // result is a single empty line, never null.
            data = (new Scanner(is)).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            // no output
        } finally {
            // also closes the process's streams
            process.destroy();
        }

        return data.split("\n");
    }
}
