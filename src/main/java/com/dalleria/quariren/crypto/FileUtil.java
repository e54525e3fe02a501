/*
 * Static helpers for reading and writing files, comparing bytes, day arithmetic on two-digit
 * YYMMDD dates and small character conversions. The read and write methods print a stack trace,
 * rethrow the exception and close their stream through closeQuietly in a finally block, so the
 * stream is released on failure too.
 */
package com.dalleria.quariren.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 파일 I/O 및 바이트/문자열 유틸리티 */
public final class FileUtil {

    /**
     * Close errors are printed and swallowed, so a failure inside a finally block does not replace
     * an exception that is already propagating.
     */
    public static void closeQuietly(FileOutputStream c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(FileInputStream c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares lengths first, then bytes in order, and returns at the first difference; a null
     * argument throws NullPointerException.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /** YY MM DD 형식 날짜(바이트 배열)를 일수로 변환 */
    public static int dateToDays(byte[] br) {
        // Cumulative days before each month in a non-leap year, e.g. days[2] = 31 + 28 = 59 for
        // March.
        int[] days = new int[12];
        days[0] = 0;
        days[1] = 31;
        days[2] = 59;
        days[3] = 90;
        days[4] = 120;
        days[5] = 151;
        days[6] = 181;
        days[7] = 212;
        days[8] = 243;
        days[9] = 273;
        days[10] = 304;
        days[11] = 334;

        // Digits are ASCII, where 48 is '0', so the bytes "24" give 24.
        int yy = (br[0] - 48) * 10 + (br[1] - 48);
        int mm = (br[2] - 48) * 10 + (br[3] - 48);
        int dd = (br[4] - 48) * 10 + (br[5] - 48);

        int years = 365 * yy;
        // Adds one day per leap year counted from year 00, and counts the current year as well
        // unless it is a leap year still in January or February. For "240301": 8760 + 59 + 1 + (6
        // + 1) = 8827; for "240215": 8760 + 31 + 15 + 6 = 8812.
        int d = mm > 2 || yy % 4 != 0 ? (int) (long) (yy / 4) + 1 : (int) (long) (yy / 4);
        return years + days[mm - 1] + dd + d;
    }

    /**
     * 날짜 차이를 구한다.
     *
     * @param bSrcDate (YY MM DD)
     * @param bDstDate (YY MM DD)
     */
    public static int dayDifference(byte[] bSrcDate, byte[] bDstDate) {
        // Positive when bDstDate is later; both arrays must hold at least six ASCII digits.
        int srcDays = dateToDays(bSrcDate);
        return dateToDays(bDstDate) - srcDays;
    }

    public static byte[] emptyBytes(int size) {
        return new byte[size];
    }

    /**
     * Append mode adds content after any existing bytes, and FileOutputStream creates the file if
     * it is absent.
     */
    public static void appendFile(String pathName, byte[] content) throws IOException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(pathName, true);
            os.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(os);
        }
    }

    public static void appendFileRange(String pathName, byte[] content, int offset, int length) throws IOException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(pathName, true);
            // Writes only content[offset] through content[offset + length - 1].
            os.write(content, offset, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences; any other byte with the high bit set, such as a
     * stray continuation byte, becomes '?' and consumes just that byte. For example 0xC3 0xA9
     * gives (0x03 << 6) + 0x29 = 0xE9.
     */
    public static char[] decodeModifiedUtf8(byte[] ibuf, int utflen) {
        int count = 0;
        int total = 0;
        // Output holds at most one char per input byte plus two terminators, which fits in (utflen
        // + 1) * 2.
        char[] buf = new char[(utflen + 1) * 2];

        while (count < utflen) {
            if ((ibuf[count] & 0x80) != 0) {
                if ((ibuf[count] & 0xE0) == 0xC0) {
                    char a = (char) ((ibuf[count] & 0x1F) << 6);
                    count++;
                    buf[total++] = (char) (a + (ibuf[count] & 0x3F));
                } else if ((ibuf[count] & 0xF0) == 0xE0) {
                    char a = (char) ((char) ((ibuf[count] & 0x0F) << 12) + (char) ((ibuf[count + 1] & 0x3F) << 6));
                    count += 2;
                    buf[total++] = (char) (a + (ibuf[count] & 0x3F));
                } else {
                    buf[total++] = '?';
                }
            } else {
                buf[total++] = (char) (ibuf[count] & 0xFF);
            }
            count++;
        }

        // 두 번째 종료 문자는 작업 버퍼에만 기록되고 결과에는 복사되지 않는다
        buf[total++] = '\0';
        buf[total] = '\0';
        // The copy length counts the first terminator, so the returned array ends with one '\0'.
        char[] buf1 = new char[total];
        System.arraycopy(buf, 0, buf1, 0, total);
        return buf1;
    }

    public static void writeFile(String pathName, byte[] content, boolean append) throws IOException {
        FileOutputStream os = null;
        try {
            // With append false, an existing file is truncated before content is written.
            os = new FileOutputStream(pathName, append);
            os.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(os);
        }
    }

    public static byte[] readAllBytes(String pathName) throws IOException {
        // The buffer is sized from File.length at this moment, cast to int.
        byte[] bData = new byte[(int) new File(pathName).length()];
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(pathName);
            fs.read(bData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(fs);
        }
        return bData;
    }

    public static byte[] readFile(String pathName) throws IOException {
        // Files.readAllBytes sizes and fills the array itself.
        return java.nio.file.Files.readAllBytes(new File(pathName).toPath());
    }

    /** Four bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        // For example, 0x01020304 gives {1, 2, 3, 4}.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Returns the lowercase digit, e.g. 11 in radix 16 gives 'b'; a digit outside 0..radix-1 or a
     * radix outside Character.MIN_RADIX..MAX_RADIX gives the char 0.
     */
    public static char digitChar(int n, int radix) {
        if (n >= radix || n < 0) {
            return 0;
        }
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            return 0;
        }
        if (n < 10) {
            return (char) (n + '0');
        }
        return (char) ((n - 10) + 'a');
    }

    public static boolean isControlChar(char c) {
        // True for 0x00–0x1F (C0 controls) and 0x7F–0x9F (DEL and the C1 controls).
        return c <= 0x9F && (c <= 0x1F || c >= 0x7F);
    }
}
