/*
 * Static file helpers for directory creation, copying bundled classpath resources to disk, UTF-8
 * text reading and writing, recursive deletion, file-name splitting and access checks. Failures
 * are logged through the plugin logger and reported as a false or null return instead of an
 * exception. Copying and writing first create any missing parent directories through
 * ensureDirectoryExists.
 */
package com.github.norroren.vote2sleep.utils;

import com.github.norroren.vote2sleep.Vote2Sleep;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Creates missing intermediate directories too; returns false when the path exists but is a
     * regular file.
     */
    public static boolean ensureDirectoryExists(File directory) {
        if (!directory.exists()) {
            return directory.mkdirs();
        }
        return directory.isDirectory();
    }

    public static boolean copyResourceToFile(String resourcePath, File targetFile) {
        // A path without a leading slash resolves relative to this class's package, per
        // Class.getResourceAsStream.
        try (InputStream inputStream = FileUtils.class.getResourceAsStream(resourcePath)) {
            if (inputStream == null) {
                Vote2Sleep.getInstance().getLogger().warn("Resource not found: " + resourcePath);
                return false;
            }

            File parentDir = targetFile.getParentFile();
            if (parentDir != null && !ensureDirectoryExists(parentDir)) {
                Vote2Sleep.getInstance().getLogger().error("Failed to create parent directory: " + parentDir);
                return false;
            }

            // An existing target is overwritten.
            Files.copy(inputStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to copy resource to file", e);
            return false;
        }
    }

    /**
     * Returns null on failure, so callers must check before use.
     */
    public static String readFileAsString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to read file: " + file, e);
            return null;
        }
    }

    public static boolean writeStringToFile(File file, String content) {
        try {
            File parentDir = file.getParentFile();
            if (parentDir != null && !ensureDirectoryExists(parentDir)) {
                Vote2Sleep.getInstance().getLogger().error("Failed to create parent directory: " + parentDir);
                return false;
            }

            // With no open options, Files.write creates the file or truncates an existing one.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Vote2Sleep.getInstance().getLogger().error("Failed to write file: " + file, e);
            return false;
        }
    }

    /**
     * Depth-first: children go before their directory, because File.delete fails on a non-empty
     * directory. It stops at the first failure, possibly leaving part of the tree deleted.
     */
    public static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }

    /**
     * "config.yml" gives "yml". ".hidden" gives "" because its dot is at index 0, and "file."
     * gives "" because nothing follows the dot.
     */
    public static String getFileExtension(String filename) {
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex > 0 && lastDotIndex < filename.length() - 1) {
            return filename.substring(lastDotIndex + 1);
        }
        return "";
    }

    /**
     * "archive.tar.gz" gives "archive.tar" and ".hidden" is returned unchanged. Unlike
     * getFileExtension, "file." gives "file".
     */
    public static String getFileNameWithoutExtension(String filename) {
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex > 0) {
            return filename.substring(0, lastDotIndex);
        }
        return filename;
    }

    public static boolean isReadable(File file) {
        return file.exists() && file.isFile() && file.canRead();
    }

    public static boolean isWritable(File file) {
        if (file.exists()) {
            return file.canWrite();
        }
        
        // A missing file is judged by its parent directory; a bare name with no parent path gives
        // false.
        File parent = file.getParentFile();
        return parent != null && parent.canWrite();
    }
}
