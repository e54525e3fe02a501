/*
 * Checks the file helpers of FileOps and FileUtil: deleting a directory with its files, counting
 * days across the end of February, zeroed buffers, and IOException when a path's directory does
 * not exist.
 */
package com.dalleria.quariren.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs 11 and 15: removing a certificate directory, reading and writing files, day counts, buffers. */
public class FileOpsTest {

    @Test
    public void deletesCertificateDirectory() throws Exception {
        File dir = Files.createTempDirectory("cert").toFile();
        FileUtil.writeFile(new File(dir, "signCert.der").getPath(), new byte[] {1}, false);
        FileUtil.writeFile(new File(dir, "signPri.key").getPath(), new byte[] {2}, false);
        // Deleting succeeds with 0. A second call, once the directory is gone, gives -301.
        assertEquals(0, FileOps.deleteDirectory(dir.getPath() + "/"));
        assertFalse(dir.exists());
        assertEquals(-301, FileOps.deleteDirectory(dir.getPath() + "/"));
    }

    @Test
    public void dayDifferenceCountsFebruaryOfTheYear() {
        // 2001 is not a leap year, so 28 February to 1 March is one day. In 2004 the single day
        // runs from 29 February instead.
        assertEquals(1, FileUtil.dayDifference("010228".getBytes(), "010301".getBytes()));
        assertEquals(1, FileUtil.dayDifference("040229".getBytes(), "040301".getBytes()));
    }

    @Test
    public void zeroedBufferHasTheAskedSize() {
        assertArrayEquals(new byte[16], FileUtil.emptyBytes(16));
    }

    @Test(expected = IOException.class)
    public void readingMissingFileFails() throws Exception {
        FileUtil.readFile("/nonexistent/signPri.key");
    }

    @Test
    public void failedWritesAndReadsAreReported() {
        try {
            // The parent directory does not exist, so the file cannot be created.
            FileUtil.writeFile("/nonexistent/signPri.key", new byte[] {1}, false);
            fail();
        } catch (IOException expected) {
        }
        try {
            FileUtil.readAllBytes("/nonexistent/signPri.key");
            fail();
        } catch (IOException expected) {
        }
    }
}
