package com.dc.angry.inner.log.crash;

import com.dc.angry.utils.common.CachePathUtils;

import java.io.File;

/**
 * Tombstone files are crash records whose names contain "tombstone"; they live in the crash log
 * folder until uploaded.
 */
public class TombstoneManager {
    private static final String TOMBSTONE_TAG = "tombstone";

    private TombstoneManager() {
    }

    /**
     * Null when the crash log folder cannot be listed.
     */
    public static File[] listTombstoneFiles() {
        return new File(CachePathUtils.getCrashLogDirPath())
                .listFiles((dir, name) -> name.contains(TOMBSTONE_TAG));
    }

    public static void onTombstoneUploaded(File file) {
        // The result is ignored: a file that fails to delete stays and is listed again.
        file.delete();
    }
}
