/*
 * Pins the text of StringUtils.readableFileSize: zero is a bare "0", and sizes step by 1024, so
 * 1536 bytes read as 1.5 KB.
 */
package com.reactlibrary.fingerprint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void fileSizesReadInTheLargestFittingUnit() {
        assertEquals("0", StringUtils.readableFileSize(0));
        assertEquals("1,023 B", StringUtils.readableFileSize(1023));
        assertEquals("1.5 KB", StringUtils.readableFileSize(1536));
        assertEquals("3 GB", StringUtils.readableFileSize(3L * 1024 * 1024 * 1024));
    }
}
