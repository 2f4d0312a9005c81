package com.torlelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void saveApart(DiskCache cache, String data) throws InterruptedException {
        assertTrue(cache.save(data));
        Thread.sleep(10);
    }

    @Test
    public void savesEncryptedAndReadsBackOldestFirst() throws Exception {
        DiskCache cache = new DiskCache(context);
        saveApart(cache, "first entry");
        saveApart(cache, "second entry");
        assertFalse(cache.isEmpty());

        File oldest = cache.findOldestFile();
        assertNotEquals("first entry",
                new String(Files.readAllBytes(oldest.toPath()), StandardCharsets.UTF_8));
        assertEquals("first entry", cache.readFile(oldest));
        assertEquals("first entry", new DiskCache(context).readFile(oldest));

        DiskCache.deleteFile(oldest.getAbsolutePath());
        assertFalse(oldest.exists());
        File next = cache.findOldestFile();
        assertEquals("second entry", cache.readFile(next));
        DiskCache.deleteFile(next.getAbsolutePath());
        assertTrue(cache.isEmpty());
    }

    @Test
    public void saveOfNullWritesNothing() {
        DiskCache cache = new DiskCache(context);
        assertFalse(cache.save(null));
        assertTrue(cache.isEmpty());
    }

    @Test
    public void savesInARowKeepEveryEntry() {
        DiskCache cache = new DiskCache(context);
        for (int i = 0; i < 20; i++) {
            assertTrue(cache.save("entry " + i));
        }
        assertEquals(20, cache.cacheDir.listFiles().length);
    }

    @Test
    public void saveDeletesTheOldestFileWhenFull() throws Exception {
        DiskCache cache = new DiskCache(context);
        saveApart(cache, "old");
        File old = cache.findOldestFile();
        cache.maxSize = old.length() + 3;
        saveApart(cache, "new");

        assertFalse(old.exists());
        assertEquals(1, cache.cacheDir.listFiles().length);
        assertEquals("new", cache.readFile(cache.findOldestFile()));
    }

    @Test
    public void readFileOfAFileThatDoesNotDecryptOrIsGoneReturnsNull() throws Exception {
        DiskCache cache = new DiskCache(context);
        saveApart(cache, "kept");
        File gone = cache.findOldestFile();
        DiskCache.deleteFile(gone.getAbsolutePath());
        assertNull(cache.readFile(gone));

        saveApart(cache, "one");
        saveApart(cache, "two");
        File spoiled = cache.findOldestFile();
        Files.write(spoiled.toPath(), "not it".getBytes(StandardCharsets.UTF_8));
        assertNull(cache.readFile(spoiled));
        assertTrue(cache.isEmpty());
    }
}
