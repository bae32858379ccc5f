/*
 * Builds a small expansion zip in a temporary folder and checks NDKJavaLink's lookups into it,
 * which take bare names for entries stored under bin/. setUp runs before each test: it clears the
 * cached expansionFile and points GameActivity at the new zip. tearDown clears both again, so
 * tests that come later don't read this folder.
 */
package com.briverio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 1536 KiB. setUp fills it from a seed of 1, so every run writes the same bytes, and the whole
     * array is compared on reading.
     */
    private final byte[] big = new byte[1536 * 1024];

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(big);
        File obb = tmp.newFile("main.obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb))) {
            String[][] entries = { { "bin/t.etc", "full" }, { "bin/tL.etc", "low" }, { "bin/u.etc", "only" } };
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes());
            }
            out.putNextEntry(new ZipEntry("bin/big.bin"));
            out.write(big);
        }
        NDKJavaLink.expansionFile = null;
        GameActivity.setSavedObbPath(obb.getPath());
    }

    @After
    public void tearDown() {
        NDKJavaLink.expansionFile = null;
        GameActivity.setSavedObbPath(null);
    }

    @Test
    public void readsEntries() {
        // 1 means found and 0 means not found. The name passes without the bin/ prefix the entry
        // is stored under.
        assertEquals(1, NDKJavaLink.ObbContainsFile("big.bin"));
        assertEquals(0, NDKJavaLink.ObbContainsFile("none.bin"));
        assertNull(NDKJavaLink.ObbGetFile("none.bin"));
        assertArrayEquals(big, NDKJavaLink.ObbGetFile("big.bin"));
        assertEquals("full", new String(NDKJavaLink.ObbGetFile("t.etc")));
    }

    @Test
    public void lowMemoryDeviceTakesLVariantWhenThere() {
        // With this model set, t.etc resolves to its tL.etc entry, while u.etc, which has no L
        // variant, still reads its own entry.
        ShadowBuild.setModel("HTC One M8");
        assertEquals("low", new String(NDKJavaLink.ObbGetFile("t.etc")));
        assertEquals("only", new String(NDKJavaLink.ObbGetFile("u.etc")));
    }
}
