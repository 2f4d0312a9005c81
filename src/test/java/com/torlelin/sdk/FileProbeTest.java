package com.torlelin.sdk;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FileProbeTest {

    @Test
    public void findsNoneOfItsFilesOnAPlainMachine() {
        assertFalse(FileProbe.hasSuspiciousFiles());
    }
}
