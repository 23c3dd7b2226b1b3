/*
 * Describes one file, or one byte range of a file, to download and keeps its local state. Two
 * newInstance factories build it from a JSON entry or a six-field string array. They resolve the
 * URL against the model's root URI and the path against its root path, then name a temporary file
 * from simpleHash. newInstances gathers entries from a command's downfile array and from a
 * parameter file. Callers validate with check, call onDlStart before writing and onDlFinish
 * afterwards to rename the temporary file onto filepath, while dlFinished caches its verdict in
 * ogDownloaded. split cuts one entry into per-thread range entries.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.io.DigestIo;
import com.dev.downloader.io.ParamFileIo;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 描述一个文件下载
 */
public class DownFile implements Cloneable {
    private static final String TAG = DownFile.class.getSimpleName();

    // 下载地址
    public String targeturl;
    // 本地文件路径
    public String filepath;
    // 本地临时文件路径
    public String tmpfilepath;
    // 文件类型 update\patch\list\other
    public String subType;

    // 下载范围的起止位置
    public long first;
    /**
     * Both ends default to -1 when absent; size() uses last - first as the length only when last
     * exceeds first, so -1/-1 falls back to the declared size.
     */
    public long last;

    // 要下载文件的预期大小
    private long size;
    // 要下载文件的预期md5
    public String hash;
    // 文件保存的偏移位置,不影响下载URL
    public long woffset;

    public String lastHost;
    // 普通下载时，文件是否已下载完成
    private int ogDownloaded = 0;
    // 记录当前切片使用的镜像索引
    private short mirrorIndex = -1;
    // 记录使用过的镜像索引
    public MirrorBit mirrorBit = null;

    /**
     * Created on the first call to localDlHash or localOgHash and reused by both.
     */
    private DigestIo digest;
    // 所属业务对象的引用
    public BaseModel base;

    // hashcode的简单hashcode缓存
    private int simpleHashCode = 0;
    public List<DownFile> originals = null;

    /**
     * Last positive length seen by tryDeleteTmp just before it deleted the temporary file; a
     * missing file does not overwrite it.
     */
    public long cachedTmpLength;
    /**
     * Results of the latest localDlHash and localOgHash calls respectively.
     */
    public String cachedLocalDlHash;
    public String cachedLocalOgHash;
    /**
     * The path exactly as supplied, before it is joined with the model's root path.
     */
    public String filepathOrigin;
    /**
     * Memo for simpleHashCode; 0 means not yet computed.
     */
    public int cachedHashCode;


    /**
     * @param config 业务对象
     * @param df     downfile 列表中的一个描述对象。
     * @return
     * @brief 根据参数生成DownFile对象
     */
    public static DownFile newInstance(BaseModel config, JSONObject df) {
        DownFile downFile = new DownFile(config);
        String targeturl = df.optString("targeturl");
        // A relative URL that is not already under the root URI and has no http(s) scheme is
        // resolved against rooturi; anything else is kept as given.
        if (null != config.rooturi
                && !targeturl.contains(config.rooturi.toString())
                && !targeturl.startsWith("http://") && !targeturl.startsWith("https://")) {
            Uri rooturi = config.rooturi;
            targeturl = Uri.withAppendedPath(rooturi, targeturl).toString();
            downFile.targeturl = targeturl;
        } else {
            downFile.targeturl = df.optString("targeturl");
        }
        downFile.targeturl = Untitles.getEncodedUrl(downFile.targeturl);

        downFile.filepath = df.optString("filepath");
        // 解析列表范围和预期文件大小
        downFile.size = Untitles.get(df.optString("size", "-1"));
        downFile.first = Untitles.get(df.optString("first", "-1"));
        downFile.last = Untitles.get(df.optString("last", "-1"));
        downFile.woffset = Untitles.get(df.optString("woffset", "-1"));
        // The expected hash comes from "hash", falling back to "md5"; when both are absent the
        // hash is empty and the hash checks in dlFinished and isHashEquals pass without reading
        // the file.
        downFile.hash = df.optString("hash", df.optString("md5"));
        // 若filepath是相对路径，则把filepath设置为与app目录下载的绝对路径
        File file;
        downFile.filepathOrigin = downFile.filepath;
        // contains is a substring test, not a prefix test: a path mentioning rootpath anywhere is
        // kept as is, others are joined to it, e.g. rootpath /data/dl and filepath a/b.zip give
        // /data/dl/a/b.zip.
        if (!downFile.filepathOrigin.contains(config.rootpath)) {
            file = new File(config.rootpath, downFile.filepathOrigin);
        } else {
            file = new File(downFile.filepathOrigin);
        }
        downFile.filepath = file.getPath();
        // Must run after filepath, size, first and last are final, because tmpFileName hashes
        // them; the temporary file sits beside the target, named <simpleHash>.orbit.tmp.
        downFile.tmpfilepath = new File(file.getParentFile(), downFile.tmpFileName()).getPath();
        downFile.subType = DownloadTypeUtil.parseType(downFile.targeturl);
        // The first entry with a non-other subtype sets the model's type when it has none; later
        // entries do not change it.
        if (TextUtils.isEmpty(config.type)
                && !DownloadType.Other.value.equalsIgnoreCase(downFile.subType)) {
            config.type = downFile.subType;
        }
        return downFile;
    }
    /**
     * @brief 根据参数生成DownFile对象
     * @param config 业务对象
     * @param df  下载描述列表参数的list中的一个描述对象。
     * @return
     */
    public static DownFile newInstance(BaseModel config, String[] df) {
        DownFile downFile = new DownFile(config);
        // Fields are positional: URL, first, last, size, hash, file path; a shorter array or a
        // non-numeric number field throws.
        String targeturl = df[0];
        if (null != config.rooturi
                && !targeturl.contains(config.rooturi.toString())
                && !targeturl.startsWith("http://") && !targeturl.startsWith("https://")) {
            Uri rooturi = config.rooturi;
            targeturl = Uri.withAppendedPath(rooturi, targeturl).toString();
            downFile.targeturl = targeturl;
        } else {
            downFile.targeturl = df[0];
        }
        downFile.targeturl = Untitles.getEncodedUrl(downFile.targeturl);
        //解析列表范围和预期文件大小
        downFile.first = Long.parseLong(df[1]);
        downFile.last = Long.parseLong(df[2]);
        downFile.size = Long.parseLong(df[3]);
        // All three negative means nothing is known, so size becomes 0, e.g. -1/-1/-1 gives first
        // -1, last -1, size 0.
        if (0 > downFile.first && 0 > downFile.last && 0 > downFile.size) {
            downFile.size = 0;
        }
        // All three zero is treated as unset: first and last go to -1 so the entry is not a range,
        // which makes 0/0/0 end in the same state as -1/-1/-1.
        if (0 == downFile.first && 0 == downFile.last && 0 == downFile.size) {
            downFile.last = -1;
            downFile.first = -1;
        }

        downFile.hash = df[4];
        //若filepath是相对路径，则把filepath设置为与app目录下载的绝对路径
        File file;
        downFile.filepathOrigin = df[5];
        if (!downFile.filepathOrigin.contains(config.rootpath)) {
            file = new File(config.rootpath, downFile.filepathOrigin);
        } else {
            file = new File(downFile.filepathOrigin);
        }

        downFile.filepath = file.getPath();
        // As in the JSON factory, the temporary name is computed only after the range and size
        // adjustments above, since simpleHash reads them.
        downFile.tmpfilepath = new File(file.getParentFile(), downFile.tmpFileName()).getPath();
        downFile.subType = DownloadTypeUtil.parseType(downFile.targeturl);
        if (TextUtils.isEmpty(config.type)
                && !DownloadType.Other.value.equalsIgnoreCase(downFile.subType)) {
            config.type = downFile.subType;
        }
        return downFile;
    }

    public DownFile(BaseModel config) {
        base = config;
    }

    /**
     * 合并多个DownFile对象到一个列表中，来源如下：
     * 1. downfile
     * 2. dltFilelist 或 downlist.filelist:所下文件描述参数的文件路径
     *
     * @brief 合并多个DownFile对象到一个列表中
     */
    public static List<DownFile> newInstances(BaseModel config, JSONObject cmd) {
        List<DownFile> files = new LinkedList<DownFile>();
        //取当前命令对象代表的下载的文件
        JSONArray downfiles = cmd.optJSONArray("downfile");
        // Non-object entries in downfile are skipped rather than failing the whole list.
        if (null != downfiles && 0 < downfiles.length()) {
            for (int i = 0; i != downfiles.length(); ++i) {
                JSONObject df = downfiles.optJSONObject(i);
                if (null == df) {
                    continue;
                }
                // 添加当前命令对象代表的下载的多个文件
                DownFile downFile = newInstance(config, df);
                files.add(downFile);
            }
        }

        // A parameter file named by dltFilelist takes precedence; downlist is read only when
        // dltFilelist is empty, and a missing or empty file adds nothing.
        if (!TextUtils.isEmpty(config.dltFilelist)) {
            File filelist = new File(config.dltFilelist);
            if (filelist.exists() && filelist.isFile() && 0 < filelist.length()) {
                new ParamFileIo().read(config, filelist, files);
            }
        } else if (cmd.has("downlist")) {
            // 添加到以downlist列表描述文件的方式描述的downfile
            JSONObject downlist = cmd.optJSONObject("downlist");
            if (null != downlist) {
                String filepath = downlist.optString("filelist");
                File filelist = new File(filepath);
                // offset and count default to 0 when absent and are passed to ParamFileIo
                // unchanged.
                int count = downlist.optInt("count");
                int start = downlist.optInt("offset");
                if (filelist.exists() && filelist.isFile() && 0 < filelist.length()) {
                    new ParamFileIo().read(config, filelist, files, start, count);
                }
            }
        }
        return files;
    }

    /**
     * @brief 检查参数的正确性
     */
    public String check() {
        // Each failing rule overwrites errmsg, so the returned message names only the last rule
        // that failed; an empty string means every rule passed.
        String errmsg = "";
        if (first > last) {
            errmsg = "invalid param [first], [first] must be smaller than [last]";
        }
        if (last > 0 && first < 0) {
            errmsg = "invalid param [first], [first] and [last] should not be less than 0 either";
        }
        // With both a range and a size, size is reset to -1 so isFirstLastType, which needs size
        // <= 0, recognises the range, e.g. first 0, last 100, size 50 becomes range mode.
        if (last > 0 && size > 0) {
            LogUtil.i(TAG, "invalid param [last], [first-last] mode should not work with [size]");
            size = -1;
        }
        if (TextUtils.isEmpty(targeturl)
                || !Untitles.isHttpsUrl(targeturl)) {
            errmsg = "invalid param [targeturl]: " + targeturl + " must be a valid url";
        }
        // Plain http is accepted only for other-type entries; list and patch types need https.
        if(!isOtherType() && targeturl.startsWith("http:")){
          errmsg = "invalid param [targeturl]: " + "list/patch mode do not support http, https is required";
        }
        if(!targeturl.startsWith("http")){
            errmsg = "invalid param [targeturl]: " + "url https is required";
        }

        // In RAM mode nothing is written to disk here, so an empty filepath is allowed.
        if (TextUtils.isEmpty(filepath)
                && !base.rammode) {
            errmsg = "invalid param [filepath]: " + "filepath";
        }

        if (isListType() && isFirstLastType()) {
            errmsg = "invalid param [first/last], list mode not support [first/last] mode";
        }
        // An update-type URL combined with a range is rejected.
        if (isFirstLastType() && TextUtils.equals(subType, DownloadType.Update.value)) {
            errmsg = "[" + targeturl + "] may be list type url, but first/last set";
        }
        // Only the final name components are measured; each must be at most 200 characters.
        if (new File(tmpfilepath).getName().length() > 200
                || new File(filepath).getName().length() > 200) {
            errmsg = "please shorten the file name, its length's been too long: " + filepath;
        }
        // The entry's toString is appended so the log and the caller see which entry failed.
        if (!TextUtils.isEmpty(errmsg)) {
            errmsg = errmsg + ": " + this;
            LogUtil.e(TAG, errmsg);
        }
        return errmsg;
    }

    public long size() {
        // Range length wins over the declared size when last exceeds first, e.g. first 100, last
        // 300 gives 200; otherwise the declared size is returned, which may be -1.
        if (last > first) {
            return last - first;
        }
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public short getMirrorIndex() {
        return mirrorIndex;
    }

    /**
     * 设置当前下载使用的镜像索引，并刷新镜像bit对应的bit位
     */
    public void setMirrorIndex(short index) {
        // Setting the current index again does nothing; a negative index changes the current value
        // but marks no bit, so mirrorBit collects each non-negative index passed here.
        if (index != mirrorIndex) {
            this.mirrorIndex = index;
            if (null == mirrorBit) {
                mirrorBit = new MirrorBit();
            }
            if (0 <= mirrorIndex) {
                mirrorBit.set(mirrorIndex);
            }
        }
    }

    /**
     * 是否为 first/last 范围模式
     */
    public boolean isFirstLastType() {
        // A positive declared size wins over the range; check resets size to -1 to let a range
        // through.
        return (0 >= size && last > first);
    }

    @Override
    public String toString() {
        return "[" +
                "targeturl='" + targeturl + '\'' +
                ", filepath='" + filepath + '\'' +
                ", size=" + size +
                ", first=" + first +
                ", last=" + last +
                ", hash='" + hash + '\'' +
                ", mirrorIndex=" + mirrorIndex +
                ']';
    }

    /**
     * 下载开始前调用，创建临时文件所在目录
     * @brief 下载开始前调用，执行下载开始的准备工作
     */
    public void onDlStart() {
        // In RAM mode no directory or file is touched.
        if(!base.rammode) {
            File tmpfile = new File(tmpfilepath);
            Untitles.mkdir(tmpfile.getParentFile());
            // List-type downloads drop any partial temporary file, so they restart from zero
            // instead of resuming.
            if (isListType()) {
                tmpfile.delete();
            }
        }else{
            LogUtil.i(TAG, "no mkdir in rammode");
        }
    }

    /**
     * 下载完成后调用，执行下载完成的处理工作
     * @biref 下载完成后调用，执行下载完成的处理工作
     */
    public void onDlFinish() {
        if(!base.rammode) {
            File dstfile = new File(filepath);
            File tmpfile = new File(tmpfilepath);
            // An existing target is only logged; the rename below is still attempted onto it.
            if (dstfile.exists() && dstfile.isFile() && dstfile.length() > 0) {
                LogUtil.i(TAG, "[" + dstfile + "] already exist");
            }
            // A missing temporary file is not an error and still marks the entry finished; only a
            // failed rename resets the state to unchecked and returns early.
            if (tmpfile.exists() && tmpfile.isFile() && !tmpfile.renameTo(dstfile)) {
                LogUtil.e(TAG, "rename [" + tmpfile + "] to [" + dstfile + "] failed");
                ogDownloaded = 0;
                return;
            }
        }else{
            LogUtil.i(TAG, "no rename in rammode");
        }
        // Marked finished even in rammode; a failed rename leaves the target to be checked again.
        ogDownloaded = 1;
    }

    /**
     * 下载失败后的处理工作
     * 可覆写该方法实现下载错误后的延迟操作
     */
    public void onDlError() {

    }

    /**
     * 删除临时文件
     */
    public void tryDeleteTmp() {
        File tmp = new File(tmpfilepath);
        long tmplen = tmp.length();
        // Only a positive length is cached, so a second call after deletion, which sees length 0,
        // keeps the earlier value.
        if (0 < tmplen) {
            cachedTmpLength = tmplen;
        }
        boolean ret = tmp.delete();
        LogUtil.i(TAG, "del tmp file:" + tmpfilepath + ":" + ret);
    }

    /**
     * 重置下载状态
     */
    public void resetDlState() {
        // Returning to 0 makes the next dlFinished examine the target on disk again.
        ogDownloaded = 0;
    }

    /**
     * 临时文件已有数据时返回true
     */
    public boolean dlParted() {
        return (tmpFileLength() > 0);
    }

    /**
     * 返回临时文件的字节数，文件不存在时返回0
     */
    public long tmpFileLength() {
        File tmp = new File(tmpfilepath);
        if (tmp.exists() && tmp.isFile()) {
            return tmp.length();
        }
        return 0;
    }

    /**
     * Length of the target file, 0 when it is missing or not a regular file.
     */
    public long fmFileLength() {
        File dst = new File(filepath);
        if (dst.exists() && dst.isFile()) {
            return dst.length();
        }
        return 0;
    }

    /**
     * 检查该下载任务是否是必要新下任务
     *
     * @return
     */
    public boolean isRenew() {
        // List and update entries are always fetched again; others only when the model asks for
        // renewal or runs in RAM mode.
        if (isListType()) {
            return true;
        } else {
            if (!base.isrenew && !base.rammode) {
                return false;
            }
        }
        return true;
    }

    /**
     * 覆写该方法实现自定的下载完成判断
     *
     * @return
     */
    public boolean dlFinished() {
        boolean ret;
        // An entry that must be renewed never counts as finished, whatever is on disk.
        if (isRenew()) {
            ret = false;
        } else {
            // ogDownloaded is 0 while unchecked, 1 when finished and 2 when checked and not
            // finished; only 0 triggers a disk check, so the verdict holds until resetDlState or
            // onDlFinish changes it.
            if (ogDownloaded == 0) {
                File dst = new File(filepath);
                if (dst.exists()) {
                    long size = size();
                    // An unknown expected size (<= 0) always passes; e.g. size 1000 with a
                    // 999-byte target fails and stores 2.
                    boolean sizeOK = !(0 < size && size != dst.length());
                    // The digest is computed only when the size already matches and a real hash is
                    // expected, so wrong-sized files and unhashed entries are never read.
                    boolean hashOK = sizeOK && (TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash) || isHashEquals(localOgHash()));
                    ogDownloaded = sizeOK && hashOK ? 1 : 2;
                } else {
                    ogDownloaded = 2;
                }
            }
            ret = 1 == ogDownloaded;
        }
        return ret;
    }

    /**
     * 检查本地文件的md5码是否与预期一致
     */
    public boolean isHashEquals(String local) {
        // The comparison ignores case; when an expected hash exists, an empty local digest fails.
        boolean result = TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash) ||
                (!TextUtils.isEmpty(local) && TextUtils.equals(hash.toLowerCase(), local.toLowerCase()));
        return result;
    }

    private boolean isSizeEqual(String path) {
        // File.length is 0 for a missing file, so a missing file passes only when the expected
        // size is unknown.
        long localSize = new File(path).length();
        long size = size();
        boolean sizeEqual = !(0 < size && size != localSize);
        return sizeEqual;
    }

    public boolean isDlSizeEqual() {
        return isSizeEqual(tmpfilepath);
    }

    /**
     * 返回临时文件名，用于表示该文件存在下载信息
     *
     * @return
     */
    private String tmpFileName() {
        return simpleHash() + ".orbit.tmp";
    }

    /**
     * Builds <hash of filepath_targeturl>_<hash of size_first_last>_<combined length of filepath
     * and targeturl>, so entries that differ in path, URL, size or range get distinct temporary
     * names unless the hashes collide.
     */
    public String simpleHash() {
        // 判断是否重复逻辑最好不用simple，避免出问题
        String ret = (filepath + "_" + targeturl).hashCode() + "_" + (size + "_" + first + "_" + last).hashCode()
                + "_" + (filepath.length() + targeturl.length());
        return ret;
    }

    /**
     * 由保存路径、url、大小、起始、结束等计算的hashcode，结果会被缓存
     * @brief 返回基于simpleHash的hashcode
     */
    public int simpleHashCode() {
        // The memo is never refreshed, so it reflects the fields at the first call; a hash that
        // happens to equal 0 is recomputed on every call.
        if (0 == cachedHashCode) {
            cachedHashCode = simpleHash().hashCode();
        }
        return cachedHashCode;
    }
    /**
     * 是否是 other 类型任务
     */
    public boolean isOtherType() {
        // A model-level other type makes every entry other regardless of its own subtype, and
        // isListType and isPatchType then return false.
        return DownloadType.Other.value.equalsIgnoreCase(subType) || base.isOtherType();
    }

    /**
     * 是否是 update/list 类型任务
     */
    public boolean isListType() {
        return !base.isOtherType() &&
                (TextUtils.equals(subType, DownloadType.Update.value)
                || TextUtils.equals(subType, DownloadType.List.value));
    }

    /**
     * 是否是 gdl/gph/gsf/patch 类型任务
     */
    public boolean isPatchType() {

        return !base.isOtherType() &&
                (TextUtils.equals(subType, DownloadType.Gdl.value)
                || TextUtils.equals(subType, DownloadType.Gph.value)
                || TextUtils.equals(subType, DownloadType.Gsf.value)
                    || TextUtils.equals(subType, DownloadType.Patch.value));
    }

    /**
     * 获取本地md5信息
     *
     * @return 返回文件全部内容计算的md5值
     */
    public String localDlHash() {
        // Each call recomputes the digest and stores it in cachedLocalDlHash.
        if (null == digest) {
            digest = new DigestIo(this);
        }
        cachedLocalDlHash = digest.digestDl();
        return cachedLocalDlHash;
    }

    /**
     * @return 返回文件全部内容计算的md5值
     */
    public String localOgHash() {
        if (null == digest) {
            digest = new DigestIo(this);
        }
        cachedLocalOgHash = digest.digestOg();
        return cachedLocalOgHash;
    }

    /**
     * 在一个下载项的多线程下载场景下，把大分段文件根据线程数量均分成小分段，
     *
     * @param tnum    线程数量
     * @param mindsiz 最小分段数据量
     * @return 小分段分区的下载任务对象
     * @brief 根据线程数和最小下载量单位返回分区之后的下载分片对象
     */
    public DownFile[] split(int tnum, long mindsiz) {
        // tnum serves as both array length and divisor. The first segment absorbs the remainder:
        // with size 301, tnum 3 and no start offset, splitSize is 100 and the segments are 0-101,
        // 101-201 and 201-301.
        final DownFile[] files = new DownFile[tnum];
        long size = size();
        long last = 0;
        long splitSize = size / tnum;
        // An unset (negative) start counts as 0, so segments are placed relative to the original
        // range start.
        long firstOffset = Math.max(0, first);
        long prevFirst = size - (tnum - 1) * splitSize + firstOffset;
        // The first segment writes into this entry's own temporary file, while later segments get
        // -slice-<from>-<to>.orbit.tmp paths beside the target; all use size -1 and hash NotMD5,
        // so their hash checks are skipped.
        DownFile first = newInstance(base, new String[]{targeturl, "" + firstOffset, prevFirst + "", "-1", "NotMD5", tmpfilepath});
        files[0] = first;
        for (int i = 1; i < tnum - 1; ++i) {
            last = prevFirst + splitSize;
            files[i] = newInstance(base, new String[]{targeturl, prevFirst + "", last + "", "-1", "NotMD5", filepath + "-slice-" + prevFirst + "-" + last + ".orbit.tmp"});
            prevFirst = last;
        }
        // The last segment always ends at start plus size, absorbing no rounding of its own.
        last = firstOffset + size;

        DownFile lastSeg = newInstance(base, new String[]{targeturl, prevFirst + "", last + "", "-1", "NotMD5", filepath + "-slice-" + prevFirst + "-" + last + ".orbit.tmp"});
        files[tnum - 1] = lastSeg;
        // Segments copy the current mirror index directly, without marking mirrorBit.
        for (int i = 0; i < tnum; ++i) {
            files[i].mirrorIndex = mirrorIndex;
        }
        return files;
    }
}
