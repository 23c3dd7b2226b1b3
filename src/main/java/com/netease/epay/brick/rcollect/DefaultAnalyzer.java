/*
 * Sends every non-empty event to the disposer, then reports which patterns from careAbout occur in
 * the event text.
 */
package com.netease.epay.brick.rcollect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultAnalyzer implements IAnalyzer {
    @Override
    public void analyze(String info, Object scene, IDisposer disposer) {
        if (TextUtils.isEmpty(info) || disposer == null) {
            return;
        }
        // The disposer always gets the raw info before pattern matching, even when no patterns
        // match.
        disposer.dispose(info, scene);
        List<String> careList = careAbout();
        if (careList == null || careList.isEmpty()) {
            return;
        }
        List<String> foundCares = new ArrayList<>();
        // Plain substring match. For example, info "OutOfMemoryError at …" with patterns
        // ["OutOfMemory","ANR"] gives ["OutOfMemory"].
        for (String care : careList) {
            if (info.contains(care)) {
                foundCares.add(care);
            }
        }
        if (!foundCares.isEmpty()) {
            disposer.foundCareList(foundCares);
        }
    }

    /**
     * 返回自检关注信息的模式列表
     */
    @Override
    public List<String> careAbout() {
        // Returning null here means the default analyzer stops right after dispose, so pattern
        // reporting needs an override.
        return null;
    }
}
