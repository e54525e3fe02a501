/*
 * Zips a small folder tree with CompressionUtil and extracts it back. It then extracts an archive
 * holding a path that climbs out of the target folder, and checks that this entry is not written
 * while an ordinary entry is.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Zip and unzip with CompressionUtil (commons-compress). */
public class CompressionUtilTest {

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipThenExtractKeepsTreeAndSkipsEntriesOutsideTheFolder() throws Exception {
        File tmp = Files.createTempDirectory("zip").toFile();
        File src = new File(tmp, "pkg");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp, "pkg.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // The source folder's name becomes the top of each entry, which is why the files come
            // back under pkg/.
            new CompressionUtil().zipFile(src, out);
        }
        File dst = new File(tmp, "out");
        dst.mkdirs();
        new CompressionUtil().decompressFile(zip, dst);
        assertEquals("alpha", read(new File(dst, "pkg/a.txt")));
        assertEquals("beta", read(new File(dst, "pkg/sub/b.txt")));

        // Built with java.util.zip so the archive can hold a ../ entry name that points outside
        // any folder it is extracted into.
        File evil = new File(tmp, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("d/inner.txt"));
            out.write("in".getBytes(StandardCharsets.UTF_8));
        }
        // The one-argument form extracts beside the archive, into tmp, as d/inner.txt shows, so
        // escaped.txt would land in tmp's parent.
        new CompressionUtil().decompressFile(evil);
        assertFalse(new File(tmp.getParentFile(), "escaped.txt").exists());
        assertEquals("in", read(new File(tmp, "d/inner.txt")));
    }
}
