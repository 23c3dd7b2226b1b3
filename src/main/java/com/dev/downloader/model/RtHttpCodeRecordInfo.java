/*
 * Tallies the HTTP status codes and result codes of download items and keeps up to ten sample
 * description lines per code, then writes both into a report JSON object. append classifies one
 * item by its HTTP code, unless that code is 999, and by its final result code, unless the item's
 * state is -100 or -1. HTTP and result codes share one count map; appendResult tells them apart by
 * value, sending codes of 100 or more to the httpcode fields and the rest to the retcode fields.
 */
package com.dev.downloader.model;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtHttpCodeRecordInfo {
    /**
     * Caps the samples kept for each code; items beyond the cap are still counted.
     */
    private static final int FILES_MAX_CNT = 10;

    public final HashMap<Integer, Integer> cntMap = new HashMap<>();
    public final HashMap<Integer, List<String>> filesMap = new HashMap<>();

    public RtHttpCodeRecordInfo() {
    }

    /**
     * Copies the entries of both maps from src into this instance's own maps.
     */
    public RtHttpCodeRecordInfo(RtHttpCodeRecordInfo src) {
        this();
        cntMap.putAll(src.cntMap);
        filesMap.putAll(src.filesMap);
    }

    /**
     * Cancel is recorded as code 12 and Ready as the Success code before counting.
     */
    public void append(ItemTask item) {
        // 实际请求码（999 不记录）
        final short httpCode = item.httpCode;
        if (999 != httpCode) {
            appendCnt(httpCode);
            appendFileRecord(httpCode, getHttpCodeContent(item));
        }

        // rt码
        short finalCode = item.finishState.code;
        if (ErrorState.Cancel == item.finishState) {
            finalCode = 12;
        }
        if (ErrorState.Ready.code == finalCode) {
            finalCode = ErrorState.Success.code;
        }

        // Items whose state is -100 or -1 add no result code.
        if (-100 != item.state
                && -1 != item.state) {
            appendCnt(finalCode);
            appendFileRecord(finalCode, getRtCodeContent(item));
        }
    }

    /**
     * 追加结果记录
     */
    public void appendResult(JSONObject jsonObject) {
        // Samples are written only for HTTP codes of 300 or more and for non-zero result codes.
        // For example, counts {200:5, 404:1, 0:5, 3:1} give httpcode_num {"200":5,"404":1},
        // retcode_num {"0":5,"3":1}, httpcode_404_files and retcode_3_files. Exceptions are
        // swallowed.
        try {
            // 分别记录rt，http
            JSONObject retcode_num = new JSONObject();
            JSONObject httpcode_num = new JSONObject();
            for (Map.Entry<Integer, Integer> entry : cntMap.entrySet()) {
                int code = entry.getKey();
                int cnt = entry.getValue();
                if (code >= 100) {
                    httpcode_num.putOpt(code + "", cnt);
                } else {
                    retcode_num.putOpt(code + "", cnt);
                }
            }
            jsonObject.putOpt("retcode_num", retcode_num);
            jsonObject.putOpt("httpcode_num", httpcode_num);

            for (Map.Entry<Integer, List<String>> entry : filesMap.entrySet()) {
                final JSONArray array = new JSONArray();
                int code = entry.getKey();
                for (String s : entry.getValue()) {
                    array.put(s);
                }
                if (code >= 100) {
                    if (code >= 300) {
                        jsonObject.putOpt("httpcode_" + code + "_files", array);
                    }
                } else if (0 != code) {
                    jsonObject.putOpt("retcode_" + code + "_files", array);
                }
            }
        } catch (Exception e) {
        }
    }

    private void appendCnt(int code) {
        Integer integer = cntMap.get(code);
        if (integer == null) {
            cntMap.put(code, 1);
        } else {
            cntMap.put(code, integer + 1);
        }
    }

    // 返回格式：[url#first#last#size#remoteHash#cachedLocalHash#cachedLength exMsg]
    private String getRtCodeContent(ItemTask item) {
        final DownFile downFile = item.downFile;

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(downFile.targeturl);
        sb.append("#");
        if (downFile.first >= 0) {
            sb.append(downFile.first);
        }
        sb.append("#");
        if (downFile.last > 0 && downFile.last > downFile.first) {
            sb.append(downFile.last);
        }
        sb.append("#");
        sb.append(downFile.size());
        sb.append("#");
        sb.append(downFile.hash);
        sb.append("#");

        String localCrcValue = downFile.cachedLocalDlHash;
        long localLength = -1;
        if (null == localCrcValue) {
            localCrcValue = downFile.cachedLocalOgHash;
        } else {
            if (downFile.cachedTmpLength > 0) {
                localLength = downFile.cachedTmpLength;
            } else {
                localLength = downFile.tmpFileLength();
            }
        }
        if (localCrcValue != null) {
            if (localLength < 0) {
                localLength = downFile.fmFileLength();
            }
            sb.append(localCrcValue);
        }
        sb.append("#");
        sb.append((localLength >= 0) ? localLength : "");

        sb.append(item.exMsg.toString());

        sb.append("]");

        return sb.toString();
    }

    // 返回格式：[url#ip#rangeStart#rangeEnd]
    private String getHttpCodeContent(ItemTask item) {
        final DownFile downFile = item.downFile;
        String ip = item.pickIp;

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(downFile.targeturl);
        sb.append("#");
        sb.append(ip);
        sb.append("#");
        String range = item.range;
        if ("[]".equals(range)) {
            sb.append("#");
        } else {
            range = range.substring(1, range.length() - 1);
            range = range.replace("-", "#");
            sb.append(range);
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Creates the list for a code on first use and silently drops samples after FILES_MAX_CNT.
     */
    private void appendFileRecord(int code, String content) {
        List<String> list = filesMap.get(code);
        if (list == null) {
            list = new LinkedList<>();
            filesMap.put(code, list);
        }
        if (list.size() < FILES_MAX_CNT) {
            list.add(content);
        }
    }

}
