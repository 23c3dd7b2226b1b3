/*
 * Static file helpers used by SharedId to keep a fixed-size device-id record in a named file under
 * a base directory. flushData writes a whole byte array, loadData reads back the first ID_SIZE
 * bytes through a read-only memory map, and deleteFile removes the file. Two helpers give the
 * relative subdirectory names that SharedId places under the app's files directory. Each I/O
 * failure goes to logError, which discards it, so callers see only a skipped write or a null read.
 */
package com.netease.epay.brick.shareid;

import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class IoUtil {

    /**
     * Length in bytes of one stored record; readers take exactly this many bytes, and
     * SharedId.idOf reads bytes 4 to 19 of it.
     */
    static final int ID_SIZE = 36;

    static String confusedDirName() {
        // The name starts with a dot and carries the device model, so it differs per model; a
        // model string "X1" gives ".X1".
        return "." + Build.MODEL;
    }

    static String secondDirName() {
        return "Tencent/System";
    }

    static void flushData(File parent, String name, byte[] data, boolean remote) {
        // the remote flag does not change how the data is written
        flushData(parent, name, data);
    }

    static void flushData(File parent, String name, byte[] data) {
        File file = new File(parent, name);

        OutputStream out = null;
        try {
            // An existing read-only file is left as it is and the write is skipped with no error
            // reported; a missing file is created by FileOutputStream.
            if (file.exists()) {
                // check is write able
                if (!file.canWrite()) {
                    return;
                }
            }
            // Opening without append truncates any earlier record, so afterward the file holds
            // only data.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (Exception ex) {
            logError(ex);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable object) {
        if (object != null) {
            try {
                object.close();
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    private static byte[] loadIo(File dir, String name) {
        FileInputStream fis = null;
        try {
            File f1 = new File(dir, name);
            if (!f1.exists()) {
                return null;
            }

            fis = new FileInputStream(f1);
            byte[] bytes = new byte[ID_SIZE];
            int size = fis.read(bytes);
            if (size != bytes.length) {
                return null;
            }
            return bytes;
        } catch (Exception ex) {
            logError(ex);
        } finally {
            closeQuietly(fis);
        }
        return null;
    }

    static byte[] loadData(File dir, String name) {
        FileChannel channel = null;
        FileInputStream fis = null;
        try {
            File f1 = new File(dir, name);
            fis = new FileInputStream(f1);
            channel = fis.getChannel();
            // Maps the whole file but copies only the first ID_SIZE bytes. A missing file throws
            // when it is opened, and a file shorter than 36 bytes makes get throw
            // BufferUnderflowException; both end in a null return.
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, f1.length());
            byte[] bytes = new byte[ID_SIZE];
            buffer.get(bytes);
            return bytes;
        } catch (Exception ex) {
            logError(ex);
        } finally {
            // Closing the stream also closes the channel obtained from it.
            closeQuietly(fis);
        }
        return null;
    }

    static void deleteFile(File dir, String name) {
        File file = new File(dir, name);
        try {
            // The boolean from delete is not checked, so the caller is not told whether the file
            // was removed.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    private static void logError(Exception e) {
        // do nothing
    }
}
