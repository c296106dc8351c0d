package com.dc.angry.utils.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具类. Text is read and written as UTF-8.
 */
public final class FileIOUtils {

    private FileIOUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Closes quietly; null is ignored and a failure to close is only printed.
     */
    public static void close(Closeable closeable) {
        // Passing null is allowed and does nothing.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public static String readFile2String(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // readInputStreamToBytes already closes is; closing it again in finally is harmless.
            byte[] bytes = readInputStreamToBytes(is);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * The lines of the file without line ends; an empty list when it cannot be read.
     */
    public static List<String> readFile2List(File file) {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            // Closing the reader in finally also closes the file stream under it.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // Lines read before the failure stay in the list, so a failure can still return part
            // of the file.
            e.printStackTrace();
        } finally {
            close(reader);
        }
        return lines;
    }

    /**
     * Writes the bytes to the file at path, replacing what it held, and creates the file and its
     * parent folders when missing. False when that fails.
     */
    public static boolean writeFileFromBytesByStream(String filePath, byte[] bytes) {
        // An empty array is allowed and leaves an empty file.
        if (bytes == null || !createOrExistsFile(filePath)) return false;
        OutputStream os = null;
        try {
            // false opens the file for truncation rather than append.
            os = new FileOutputStream(filePath, false);
            os.write(bytes);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Reads the stream to its end and closes it. Null when reading fails.
     */
    public static byte[] readInputStreamToBytes(InputStream is) {
        if (is == null) return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // An empty stream gives a zero-length array, not null.
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path; callers must not use it afterwards.
            close(is);
        }
    }

    /**
     * True when the path is an existing file or an empty file was created there (with its parent
     * folders); false when it is a folder or creating fails.
     */
    public static boolean createOrExistsFile(String filePath) {
        if (filePath == null) return false;
        File file = new File(filePath);
        // An existing folder gives false and nothing is created.
        if (file.exists()) return file.isFile();
        File parent = file.getParentFile();
        // A bare file name has no parent and is created in the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try {
            // Also false when the file appeared after the exists check, because createNewFile does
            // not replace it.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
