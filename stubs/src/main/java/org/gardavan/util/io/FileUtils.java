// Stand-in for the maker's utility library: file helpers.
package org.gardavan.util.io;

import java.io.File;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    // Deletes the file or folder and everything under it; links are removed, not followed.
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }
}
