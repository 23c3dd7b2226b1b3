/*
 * Loads download entries from a text file, one comma-separated line per entry, into a list of
 * DownFile objects, honouring an offset and a count that come from the model by default.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.util.List;

public class ParamFileIo {

    public void read(BaseModel base, File file, List<DownFile> list) {
        read(base, file, list, base.dltOffset, base.dltCount);
    }

    public void read(BaseModel base, File file, List<DownFile> list, int offset, int count) {
        try {
            int size = list.size();
            BufferedSource source = Okio.buffer(Okio.source(file));
            String line = source.readUtf8Line();
            while (null != line) {
                line = line.trim();
                if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                    line = source.readUtf8Line();
                    continue;
                } else if (--offset < 0) {
                    line = line.trim();
                    String[] lines = line.split(",");
                    // Only lines with exactly six fields are added, and only added lines reduce
                    // count; a count of 0 or less still admits one entry before stopping.
                    if (6 == lines.length) {
                        for (int x = 0; x != lines.length; x++) {
                            lines[x] = lines[x].trim();
                        }

                        list.add(DownFile.newInstance(base, lines));
                        if (--count <= 0) {
                            LogUtil.i("ParamFileIo", "count file reached");
                            break;
                        }
                    }
                }

                line = source.readUtf8Line();
            }

            source.close();

            // True when the count was used up or nothing was added: a count of 3 with only two
            // good lines leaves count at 1 and a longer list, so false. On an exception dltValid
            // stays unchanged.
            base.dltValid = count <= 0 || list.size() == size; //whole or count file is equal to model list.
        } catch (Exception e) {
            LogUtil.w("ParamFileIo", "" + e);
        }
    }
}
