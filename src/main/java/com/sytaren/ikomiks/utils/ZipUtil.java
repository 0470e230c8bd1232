package com.sytaren.ikomiks.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Unzips dir + name + ".cbz" (a downloaded chapter) into the folder dir + name, each entry
     * under its own file name; folders in the archive are dropped.
     */
    public static void extract(String dir, String name) {
        // Paths are joined by plain concatenation, so dir must end with a separator: dir "/a/"
        // with name "c1" reads /a/c1.cbz into /a/c1.
        File folder = new File(dir + name);
        // An existing folder is reused, and files with the same name are overwritten.
        folder.mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dir + name + ".cbz"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Only the last path segment is kept: "pages/01.jpg" becomes 01.jpg, so two
                // entries with the same file name end as the later one.
                String fileName = new File(entry.getName()).getName();
                // Skips directory entries and names whose last segment is empty or "..".
                if (entry.isDirectory() || fileName.isEmpty() || fileName.equals("..")) continue;
                try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    // read returns -1 at the end of the current entry.
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // A failure is only logged: files already written stay, and the caller gets no signal.
            LogUtil.wtf("extract " + name + " failed: " + e);
        }
    }
}
