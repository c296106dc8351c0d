/*
 * Shared base for log strategies. It handles local caching of logs and reading them back. writeLog
 * turns a log into JSON and passes it to the machine. If the file for the current time would grow
 * past 2 MiB, that file is first renamed to a unique ".cache" name, and the oldest cache files of
 * the type are pruned down to five. readLogs returns an iterator that turns non-empty pending
 * files into cache files. It then walks the cache files plus the machine's tombstone files in
 * batches of lines, keeping a byte offset between calls.
 */
package com.dc.angry.inner.log.strategy;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.inner.log.type.ILogMachine;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.FileIOUtils;
import com.dc.angry.utils.log.Agl;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

abstract class AbsLogStrategy<T extends IBackendLogService.AbsLogInfo> implements ILogMachineStrategy<T> {
    private static final String SUFFIX = ".cache";
    /**
     * 2097152 is 2 × 1024 × 1024 bytes. It is the size cap for rotating the current file and also
     * the byte size of one read batch.
     */
    private static final long MAX_FILE_SIZE = 2097152L;
    /**
     * Most cache files of this type that are kept after a rotation.
     */
    private static final int MAX_FILE_COUNT = 5;

    /**
     * Supplies the type name, the time-based file name, the write itself, tombstone files and the
     * line limit for reading.
     */
    ILogMachine<T> machine;

    AbsLogStrategy(ILogMachine<T> machine) {
        this.machine = machine;
    }

    @Override
    public Iterator<Tuple3<File, List<String>, Boolean>> readLogs() {
        return new LogMachineIterator(machine.getTypeName());
    }

    /**
     * A name that already ends in the suffix is returned as is, so renaming it again keeps it.
     * Otherwise a random UUID and the suffix are appended, e.g. "name" becomes
     * "name-<uuid>.cache".
     */
    private String uniqueCacheName(String srcName) {
        if (srcName.endsWith(SUFFIX)) {
            return srcName;
        }
        return String.format("%s-%s%s", srcName, UUID.randomUUID().toString(), SUFFIX);
    }

    void writeLog(T info) {
        String str = JSON.toJSONString(info);
        long len = str.getBytes().length;
        File dstFile = new File(CachePathUtils.getLogDirPath(), machine.formatTime(System.currentTimeMillis()));
        File cacheFolder = dstFile.getParentFile();
        // Rotation happens only if appending would pass the cap. For example, 2,000,000 existing
        // bytes plus 100,000 new is 2,100,000, which is over 2,097,152, so the file is renamed
        // first.
        if (dstFile.exists() && dstFile.length() + len > MAX_FILE_SIZE) {
            dstFile.renameTo(new File(cacheFolder, uniqueCacheName(dstFile.getName())));

            if (cacheFolder.exists()) {
                // Pruning runs only right after a rotation, when a new cache file may have pushed
                // the count over five.
                trimOldFiles(cacheFolder);
            }
        }
        // The write happens whether or not a rotation took place.
        machine.write(str);
    }

    private boolean isCurrentCacheFile(File dir, String name) {
        // Same matching rule the iterator uses: the name starts with the type name and ends with
        // the suffix.
        return name.startsWith(machine.getTypeName()) && name.endsWith(SUFFIX);
    }

    // 缓存文件超过上限时，删除修改时间最早的多余文件
    private void trimOldFiles(File cacheFolder) {
        // deleteFiles is kept sorted by lastModified, oldest first, and never holds more than
        // deleteCount files.
        File deprecated[] = cacheFolder.listFiles((d, s) -> isCurrentCacheFile(d, s));
        if (deprecated.length > MAX_FILE_COUNT) {
            int deleteCount = deprecated.length - MAX_FILE_COUNT;
            List<File> deleteFiles = new ArrayList<>();
            for (File f : deprecated) {
                if (deleteFiles.size() == 0) {
                    deleteFiles.add(f);
                } else {
                    int pos = -1;
                    // Scanning from the end leaves pos at the first file newer than f, the spot
                    // where f keeps the order. For 7 files, deleteCount is 2: times 5, 3, 9, 1
                    // give [5], [3,5], then [3,5] (9 is newer than all and there is no room), then
                    // [1,3,5] cut to [1,3].
                    for (int i = deleteFiles.size() - 1; i >= 0; i--) {
                        if (f.lastModified() < deleteFiles.get(i).lastModified()) {
                            pos = i;
                        }
                    }
                    if (pos >= 0) {
                        deleteFiles.add(pos, f);
                        // Dropping the newest entry keeps only the deleteCount oldest files.
                        if (deleteFiles.size() > deleteCount) {
                            deleteFiles.remove(deleteFiles.size() - 1);
                        }
                    } else if (deleteFiles.size() < deleteCount) {
                        deleteFiles.add(f);
                    }
                }
            }

            for (File f : deleteFiles) {
                f.delete();
            }
        }
    }

    /**
     * index points into files. readOffset is the byte position to resume inside the current file,
     * with -1 meaning from the start. linesRead counts lines over the whole iteration.
     */
    private class LogMachineIterator implements Iterator {
        private int index;
        private List<File> files = new ArrayList<>();
        private long readOffset = -1L;
        private int linesRead = 0;

        @Override
        public Object next() {
            return readNextBatch();
        }

        /**
         * Pending files are renamed before listing so they are picked up as cache files. Tombstone
         * files are added last, so they are read after all cache files.
         */
        LogMachineIterator(String srcName) {
            File logDir = new File(CachePathUtils.getLogDirPath());
            renamePendingFiles(logDir, srcName);
            files.addAll(Arrays.asList(logDir.listFiles((d, s) -> s.startsWith(srcName)
                    && s.endsWith(SUFFIX))));

            File[] tombstoneFiles = machine.getTombstoneFiles();
            if (tombstoneFiles != null) {
                files.addAll(Arrays.asList(tombstoneFiles));
            }
        }

        @Override
        public boolean hasNext() {
            // Iteration stops once the total number of lines read passes machine.getTimeout(),
            // even if files remain.
            if (linesRead > machine.getTimeout()) {
                return false;
            }
            return files.size() > 0 && index < files.size();
        }

        /**
         * Empty files are left as they are, so they keep their pending name and are not listed.
         */
        private void renamePendingFiles(File logDir, String srcName) {
            File[] pendingFiles = logDir.listFiles((d, s) -> s.startsWith(srcName)
                    && !s.endsWith(SUFFIX));
            for (File file : pendingFiles) {
                String cacheName = uniqueCacheName(file.getName());
                if (file.length() > 0 && !file.renameTo(new File(file.getParent(), cacheName))) {
                    Agl.d("log file rename failed: " + file.getName());
                }
            }
        }

        /**
         * Returns null when nothing is left. The Boolean is true when this file is done, and the
         * index has moved on.
         */
        public Tuple3<File, List<String>, Boolean> readNextBatch() {
            if (!hasNext()) {
                return null;
            }

            boolean nextFile = false;
            File curFile = files.get(index);
            List<String> content = new ArrayList<>();
            // When deleteFile returns true, the whole file is read into a single entry and counted
            // as one line.
            if (!machine.deleteFile(curFile)) {
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(curFile, "r");
                    if (readOffset > 0) {
                        raf.seek(readOffset);
                    }
                    String line;
                    while ((line = raf.readLine()) != null) {
                        // readLine gives one char per byte; the file is UTF-8, so decode it.
                        content.add(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                        linesRead++;
                        // Bytes are counted from where this batch started. Once 2 MiB or more has
                        // been read, the position is saved and the batch ends, so a batch can pass
                        // the cap by one line.
                        long cur = readOffset > 0 ? readOffset : 0;
                        if (raf.getFilePointer() - cur >= MAX_FILE_SIZE) {
                            readOffset = raf.getFilePointer();
                            break;
                        }
                    }

                    // line is null only when the loop reached end of file rather than breaking at
                    // the cap.
                    if (line == null) {
                        nextFile = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // 读取失败时跳过该文件
                    nextFile = true;
                } finally {
                    FileIOUtils.close(raf);
                }
            } else {
                content.add(FileIOUtils.readFile2String(curFile));
                linesRead++;
                nextFile = true;
            }

            // Moving to the next file resets the offset, so that file is read from the start.
            if (nextFile) {
                index++;
                readOffset = -1;
            }
            return new Tuple3<>(curFile, content, nextFile);
        }
    }
}
