// Stand-in for the maker's utility library: unpacks a zip into a folder and packs a folder.
package org.gardavan.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    // Unpacks every entry under destDir; existing files are replaced only when overwrite is set.
    public static void unzipDirectory(String zipFile, String destDir, boolean overwrite)
            throws IOException {
        Path dest = new File(destDir).toPath().toAbsolutePath().normalize();
        Files.createDirectories(dest);
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException(String.format("Zip entry '%s' is outside '%s'!",
                            entry.getName(), destDir));
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                if (Files.exists(target) && !overwrite) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // Packs srcDir into zipFile. Entry names are relative to srcDir when withoutRootDir is set,
    // else they start with srcDir's own name. Without recursive only srcDir's files are packed.
    // A manifest folder is written first, as jar tools expect.
    public static void zipDirectory(String srcDir, boolean recursive, boolean withoutRootDir,
            String zipFile) throws IOException {
        File root = new File(srcDir);
        if (!root.isDirectory()) {
            throw new IOException(String.format("'%s' is not a directory!", srcDir));
        }
        String prefix = withoutRootDir ? "" : root.getName() + "/";
        List<File> files = new ArrayList<>();
        collect(root, recursive, files);
        files.sort((a, b) -> Integer.compare(rank(root, a), rank(root, b)));
        try (OutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            if (!prefix.isEmpty()) {
                zos.putNextEntry(new ZipEntry(prefix));
                zos.closeEntry();
            }
            for (File file : files) {
                String name = prefix + relativeName(root, file);
                if (file.isDirectory()) {
                    zos.putNextEntry(new ZipEntry(name + "/"));
                    zos.closeEntry();
                } else {
                    zos.putNextEntry(new ZipEntry(name));
                    Files.copy(file.toPath(), zos);
                    zos.closeEntry();
                }
            }
        }
    }

    private static void collect(File dir, boolean recursive, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) {
                    files.add(child);
                    collect(child, true, files);
                }
            } else {
                files.add(child);
            }
        }
    }

    private static String relativeName(File root, File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static int rank(File root, File file) {
        String name = relativeName(root, file);
        if (name.equals("META-INF")) {
            return 0;
        }
        if (name.equals("META-INF/MANIFEST.MF")) {
            return 1;
        }
        return 2;
    }
}
