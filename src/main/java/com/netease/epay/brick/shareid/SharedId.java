/*
 * Keeps one device identifier in three copies under the app's files directory: a local file, a
 * primary copy in a dot-named per-model directory and a secondary copy in another subdirectory.
 * getUuid loads and verifies all three, packs which ones survived into a 3-bit state, rewrites
 * missing copies from a surviving one, and returns up to two distinct hex ids together with that
 * state. When no copy survives, it builds a new record from a device identifier, or from a random
 * one, and writes it to every location. Record wrapping, verification and hashing are left to the
 * subclass chosen once by get, and getUuidEncryption wraps an id for transport using a random AES
 * key plus RSA.
 */
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.brick.dfs.DFSRom;
import com.netease.epay.brick.shareid.en.Encrypt;
import com.netease.epay.brick.shareid.en.EpayBase64;

import java.io.File;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public abstract class SharedId {

    private static final String VERSION = "1.0.1";
    private static final int DATA_SIZE = 16;

    /**
     * Default file name; all three locations use the same name, so each cache name keeps its own
     * separate set of copies.
     */
    static final String CACHE_NAME_V1 = ".android_id";
    static final String CACHE_NAME_V2 = ".android_id_2";

    private Context context;
    /**
     * Process-wide singleton built on the first get call; later calls return it whatever context
     * they pass.
     */
    private static SharedId inst;

    public static synchronized SharedId get(Context context) {
        if (inst == null) {
            // The implementation is fixed at first creation, and either one is given the
            // application context rather than the context passed in.
            if (SharedIdJava.supportSharedIdJava()) {
                inst = new SharedIdJava(context.getApplicationContext());
            } else {
                inst = new SharedIdNative(context.getApplicationContext());
            }
        }
        return inst;
    }

    SharedId(Context context) {
        this.context = context;
    }

    public DeviceIdInfo getUuid() {
        //use cache id_v1
        return getUuid(CACHE_NAME_V1);
    }

    /**
     * Synchronized so that the read, verify and rewrite steps on the three copies do not
     * interleave between threads on this instance.
     */
    public synchronized DeviceIdInfo getUuid(String cacheName) {
        List<String> result = new ArrayList<String>();
        byte[] local = readLocal(cacheName);
        // Each reader returns null when its copy is missing or fails verify, so the state below
        // counts only verified copies.
        byte[] hideIo = readRemotePrimary(cacheName);
        byte[] hideCache = readRemoteSecondary(cacheName);
        // bit 4: local present, bit 2: primary present, bit 1: secondary present
        int state = (hideCache == null ? 6 : 7) &
                ((local == null ? 3 : 7) &
                (hideIo == null ? 5 : 7));

        // Worked example: with local and secondary present and primary missing, 7 & (7 & 5) = 5,
        // so case 5 rebuilds the primary from the secondary. With every copy missing, 6 & 3 & 5 =
        // 0.
        switch (state) {
            // No copy survived, so the id falls back from the device identifier to a random one
            // and is wrapped by cacheData before it is written to all three locations.
            case 0: {
                // ensure final deviceId not empty
                byte[] data = DeviceUtil.getIdentifier(context);
                if (data == null) {
                    data = DeviceUtil.randomDeviceId();
                }
                data = cacheData(data);
                backupAll(data, cacheName);
                result.add(idOf(data));
                break;
            }
            case 1: {
                // local and primary device id lost, only secondary id remained
                backupLocal(hideCache, cacheName);
                backupRemotePrimary(hideCache, cacheName);

                result.add(idOf(hideCache));
                break;
            }
            case 2: {
                // local and secondary device id lost, only primary id remained
                backupLocal(hideIo, cacheName);
                backupRemoteSecondary(hideIo, cacheName);

                result.add(idOf(hideIo));
                break;
            }
            case 3: {
                // local device id lost
                backupLocal(hideIo, cacheName);

                // Primary and secondary both survived. Local was restored from the primary above,
                // and the secondary is also reported only when its bytes differ.
                result.add(idOf(hideIo));
                // the second id
                if (!dataSame(hideIo, hideCache)) {
                    result.add(idOf(hideCache));
                }
                break;
            }
            case 4: {
                // 主备丢失，只存在本地备份
                backupRemoteSecondary(local, cacheName);
                backupRemotePrimary(local, cacheName);

                result.add(idOf(local));
                break;

            }
            case 5: {
                // Local and secondary survived. The primary is rebuilt from the secondary, not
                // from local, while local is still reported first.
                backupRemotePrimary(hideCache, cacheName);

                result.add(idOf(local));
                // the second id
                if (!dataSame(local, hideCache)) {
                    result.add(idOf(hideCache));
                }
                break;
            }
            case 6: {
                // Local and primary survived. The secondary is rebuilt from the primary, and the
                // primary is reported as well only when it differs from local.
                backupRemoteSecondary(hideIo, cacheName);

                result.add(idOf(local));
                // the second id
                if (!dataSame(local, hideIo)) {
                    result.add(idOf(hideIo));
                }
                break;
            }
            case 7: {
                // 普通情况
                result.add(idOf(local));
                // the second id: primary differs from local, else secondary differs from local
                if (!dataSame(local, hideIo)) {
                    // A differing primary ends the case, so the secondary is not reported then; no
                    // case returns more than two ids.
                    result.add(idOf(hideIo));
                    break;
                }
                if (!dataSame(local, hideCache)) {
                    result.add(idOf(hideCache));
                }
                break;
            }
            default:
                break;
        }
        // The list is wrapped read-only, and state tells callers which copies were missing before
        // the repair.
        return new DeviceIdInfo(Collections.unmodifiableList(result), state);
    }

    abstract byte[] sharedId(String libName);

    private void backupAll(byte[] data, String name) {
        backupLocal(data, name);
        backupRemotePrimary(data, name);
        backupRemoteSecondary(data, name);
    }

    abstract byte[] cacheData(byte[] deviceId);

    /**
     * Overwrites all three copies with a given hex id unless it is empty or already equals the
     * current first id. The check is an exact String.equals, so a difference in letter case counts
     * as a change. The hex is decoded and wrapped by cacheData before writing, so the next getUuid
     * finds three matching copies.
     */
    public void refreshAll(String uuidMd5, String name) {
        if (TextUtils.isEmpty(uuidMd5)) {
            return;
        }
        String md5 = getUuidRaw(name);
        if (uuidMd5.equals(md5)) {
            return;
        }
        byte[] md5Data = Bytes.hexToBytes(uuidMd5);
        md5Data = cacheData(md5Data);
        backupAll(md5Data, name);
    }

    /**
     * 加密
     */
    protected static String getUuidEncryption(String uuidMd5) {

        // Null or empty input yields an empty string rather than JSON.
        if (TextUtils.isEmpty(uuidMd5)) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {

            // A new 16-byte AES key is drawn on each call, so the same id encrypts differently
            // each time.
            Random rd = new SecureRandom();
            byte[] aesKey = new byte[16];
            rd.nextBytes(aesKey);

            byte[] rdata = Encrypt.aesEncode(uuidMd5.getBytes(Charset.forName("UTF-8")), aesKey, Encrypt.IV);   //ase key对rdata加密，在使用rsa对aes key加密
            // The debug config selects the embedded public key; otherwise getPk defers to
            // whichever implementation is supported. The RSA-encrypted AES key goes into rk and
            // the Base64 ciphertext into rdata.
            String pk = !DFSRom.getDfsConfig().debug ? getPk() : "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt+I71vy0ZAnOUxsyQzN6NWknu4Qc7BKZ4Dq4DF4nO535vsRZBHDCE3VW2cV5tkQM8USTNRjsYc6ecrv+1896YK5rnuIo/tcqGpbUVYFcI/9xmz6Io5krFa/btxyvTjWyOhz0j9urKtkIiVR4dJjWWZ6/ed445Oes8MUykCbBYHrk5XZ1+urhPglYNSOXFjWTI7yfBGzSb8tY771NcOgbXrNguaY1qD71d2jn0FgS25ojmBhm6xHv/bSyNaKlFhLooQ8bFGc57SR12mjYlk6lkiCrR4z6+JoL7Q3ccnIGvSmeXmXpa1yWeRE77J3R+0p9XgmlK86ctztum02BUt5Z4QIDAQAB";
            String rk = Encrypt.rsaEncode(pk, aesKey);
            String base64rdata = EpayBase64.encode(rdata);

            jsonObject.put("alg_ver", "2");
            jsonObject.put("datatype", "aimt_datas");
            jsonObject.put("id_ver", "Android_1.0.2");
            jsonObject.put("rdata", base64rdata);
            jsonObject.put("rk", rk);

        } catch (Exception e) {
            // A failure is only printed, and the fields put so far are returned, down to an empty
            // object.
            e.printStackTrace();
        }

        return jsonObject.toString();

    }


    public String getUuidMd5(String cacheName) {
        // Hashes the first id from getUuid and upper-cases the result; a null hash gives null.
        String uuid = simpleMd5String(getUuidRaw(cacheName));

        if(uuid != null){
            return uuid.toUpperCase();
        }
        return null;
    }

    abstract String simpleMd5String(String data);

    abstract byte[] simpleMd5(String text);

    /**
     * @return null 表示有问题
     */
    protected String getUuidRaw(String cacheName) {
        DeviceIdInfo info = getUuid(cacheName);
        // The first list entry is the main id; null when getUuid produced no id.
        return (info == null || info.deviceId == null || info.deviceId.isEmpty() ?
                null : info.deviceId.get(0));
    }

    private String idOf(byte[] bytes) {
        byte[] uuid = new byte[16];
        // Skips a 4-byte prefix and takes the next 16 bytes, so every record passed in must be at
        // least 20 bytes long.
        System.arraycopy(bytes, 4, uuid, 0, 16);
        return Bytes.toHexString(uuid);
    }

    public String version() {
        return VERSION;
    }

    abstract byte[] nativeMd5(byte[] bytes, int length);

    abstract boolean verify(byte[] data);

    public void clear() {
        // Later file operations dereference context, so no read or write of the copies may run
        // after this call; the singleton itself is kept.
        context = null;
    }

    private boolean dataSame(byte[] data, byte[] data2) {
        // A null on either side counts as different, so callers report the other id only when both
        // are present and unequal.
        if (data == null) {
            return false;
        }
        if (data2 == null) {
            return false;
        }
        if (data.length != data2.length) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != data2[i]) {
                return false;
            }
        }
        return true;
    }

    private void deleteLocal(String cacheName) {
        IoUtil.deleteFile(context.getCacheDir(), cacheName);
    }

    private void deleteRemotePrimary(String cacheName) {
        IoUtil.deleteFile(new File(context.getFilesDir(), IoUtil.confusedDirName()), cacheName);
    }

    private void deleteRemoteSecondary(String cacheName) {
        IoUtil.deleteFile(new File(context.getFilesDir(), IoUtil.secondDirName()), cacheName);
    }

    private void backupRemotePrimary(byte[] data, String cacheName) {
        // The directory is created first, and if that fails the write is dropped.
        File file = new File(context.getFilesDir(), IoUtil.confusedDirName());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        IoUtil.flushData(file, cacheName, data, true);
    }

    private void backupRemoteSecondary(byte[] data, String cacheName) {
        File file = new File(context.getFilesDir(), IoUtil.secondDirName());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        IoUtil.flushData(file, cacheName, data, true);
    }

    private void backupLocal(byte[] data, String cacheName) {
        IoUtil.flushData(context.getFilesDir(), cacheName, data, false);
    }

    private byte[] readLocal(String cacheName) {
        byte[] data = IoUtil.loadData(context.getFilesDir(), cacheName);
        if (verify(data)) {
            return data;
        }
        // delete crash file
        deleteLocal(cacheName);
        return null;
    }

    private byte[] readRemotePrimary(String cacheName) {
        File file = new File(context.getFilesDir(), IoUtil.confusedDirName());
        try {
            // A missing directory cannot hold a copy, so it is created for later writes and null
            // is returned at once; exceptions from this check are ignored and reading continues.
            if (!file.exists()) {
                file.mkdirs();
                return null;
            }
        }catch(Exception ex){
            // do nothing
        }
        byte[] data = IoUtil.loadData(file, cacheName);
        if (verify(data)) {
            return data;
        }
        // delete crash file
        deleteRemotePrimary(cacheName);
        return null;
    }

    private byte[] readRemoteSecondary(String cacheName) {
        File file = new File(context.getFilesDir(), IoUtil.secondDirName());
        try {
            if (!file.exists()) {
                file.mkdirs();
                return null;
            }
        }catch(Exception ex){
            // do nothing
        }
        byte[] data = IoUtil.loadData(file, cacheName);
        if (verify(data)) {
            return data;
        }
        // delete crash file
        deleteRemoteSecondary(cacheName);
        return null;
    }

    public static String getPk() {
        if (SharedIdJava.supportSharedIdJava()) {
            return SharedIdJava.getPk();
        } else {
            return SharedIdNative.getPk();
        }
    }

    /**
     * get uuid 指定算法关联的uuid，避免没设置算法不一致导致的uuid 不一致
     */
    public static String getCacheUuid(Context context) {
        // The absolute files-directory path lets the native side find its stored record.
        String path = context.getApplicationContext().getFilesDir().getAbsolutePath();
        String uuid;

        if (SharedIdJava.supportSharedIdJava()) {
            // With the Java implementation the id stays null, so getUuidEncryption returns an
            // empty string.
            uuid = null;   //java暂时不支持record
        } else {
            uuid = SharedIdNative.getCacheUuid(path);
        }

        return getUuidEncryption(uuid);
    }

}
