// Stand-in for the APK Expansion Zip Library's ZipResourceFile: reads an expansion (zip) file through java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    public static final class ZipEntryRO {
        public final String mFileName;

        ZipEntryRO(String fileName) {
            mFileName = fileName;
        }
    }

    private final ZipFile mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFile = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        ArrayList<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        Enumeration<? extends ZipEntry> e = mZipFile.entries();
        while (e.hasMoreElements()) {
            entries.add(new ZipEntryRO(e.nextElement().getName()));
        }
        return entries.toArray(new ZipEntryRO[entries.size()]);
    }

    /** Gives null for an entry that is not in the file. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZipFile.getEntry(assetPath);
        if (entry == null) {
            return null;
        }
        // Its available() reports the bytes of the uncompressed entry not read yet, as ObbGetFile needs.
        return mZipFile.getInputStream(entry);
    }
}
