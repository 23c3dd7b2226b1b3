/*
 * Computes a file's hash either from disk or from bytes held in memory, using the job's chosen
 * function. The instance methods hash the temp file or the final file of one DownFile; the static
 * method hashes a byte array for rammode checks. Both go through the nested Hasher, which picks a
 * MessageDigest or a CRC32 from the chf name and formats the result as lower-case hex. Any read or
 * algorithm failure is logged and yields "", the same as a missing file, so callers compare
 * against "" rather than catching.
 */
package com.dev.downloader.io;

import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * Hash of a file's downloaded temp file (Dl) or of its final file (Og), with the job's hash
 * function (chf: md5 by default, sha1, sha256 or crc32), as lower-case hex; "" when it cannot be
 * read.
 */
public class DigestIo {
    private static final String TAG = DigestIo.class.getSimpleName();
    private final DownFile downFile;

    public DigestIo(DownFile downFile) {
        this.downFile = downFile;
    }

    public String digestDl() {
        return digest(new File(downFile.tmpfilepath));
    }

    public String digestOg() {
        return digest(new File(downFile.filepath));
    }

    private String digest(File file) {
        // A missing path or a directory gives "" without opening anything.
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            Hasher hasher = new Hasher(downFile.base.chf);
            byte[] buf = new byte[64 * 1024];
            // read returns -1 at end of stream, which ends the loop; the buffer is never empty, so
            // 0 does not occur here.
            for (int n; (n = in.read(buf)) > 0; ) {
                hasher.update(buf, n);
            }
            return hasher.hex();
        } catch (Exception e) {
            LogUtil.e(TAG, "digest " + file + ": " + e);
            return "";
        }
    }

    /**
     * Package-visible; used by DownFileIo to check rammode bytes that never touch disk.
     */
    static String digest(String chf, byte[] bytes) {
        try {
            Hasher hasher = new Hasher(chf);
            hasher.update(bytes, bytes.length);
            return hasher.hex();
        } catch (Exception e) {
            LogUtil.e(TAG, "digest: " + e);
            return "";
        }
    }

    private static class Hasher {
        private final MessageDigest md;
        private final CRC32 crc;

        Hasher(String chf) throws Exception {
            // Null means MD5, and dashes are dropped so "sha-256" and "sha256" match alike; any
            // other unrecognised name also ends up as MD5 below.
            String name = null == chf ? "md5" : chf.replace("-", "");
            if ("crc32".equals(name) || "crc".equals(name)) {
                md = null;
                crc = new CRC32();
            } else {
                // Maps the short names to the JCA algorithm names; everything that is neither sha1
                // nor sha256 gets "MD5".
                md = MessageDigest.getInstance("sha1".equals(name) ? "SHA-1" : "sha256".equals(name) ? "SHA-256" : "MD5");
                crc = null;
            }
        }

        void update(byte[] buf, int n) {
            if (null != md) {
                md.update(buf, 0, n);
            } else {
                crc.update(buf, 0, n);
            }
        }

        String hex() {
            if (null == md) {
                // CRC32 values are zero-padded to eight hex digits, e.g. 0x1a2b becomes
                // "00001a2b".
                return String.format("%08x", crc.getValue());
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff keeps negative bytes from being sign-extended, so byte -1
                // prints as "ff", not "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}
