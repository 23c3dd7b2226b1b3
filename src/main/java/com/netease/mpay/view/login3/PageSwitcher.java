/*
 * Keeps one lazily created login page per integer id and shows at most one at a time. showPage
 * records the id, creates and caches the page on first request through createPage, and shows it.
 * It then tags the host activity with the page's name for tracking and hides every other cached
 * page. Subclasses supply the page factory and the id-to-name mapping.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.mpay.BaseActivity;
import com.netease.mpay.view.widget.ToastManager;
import com.netease.mpay.widget.MCountTracker;

public abstract class PageSwitcher {

    SparseArray<BaseLoginPage> pages = new SparseArray<>();
    int currentPageId;

    public abstract BaseLoginPage createPage(int pageId);
    protected abstract String getPageName(int pageId);

    public void showPage(int pageId) {

        // Any toast from the previous page is cancelled before switching.
        ToastManager.getInstance().cancel();

        // The id is recorded even if no page can be created, in which case getCurrentPage then
        // returns null.
        currentPageId = pageId;
        BaseLoginPage page = pages.get(pageId);
        if (page == null) {
            page = createPage(pageId);
            // A null result is cached too, but get returns null for it, so createPage is tried
            // again on the next request for that id.
            pages.put(pageId, page);
        }
        if (page != null) {
            page.show();

            //页面切换事件追踪
            Activity activity = page.getActivity();
            String pageName = getPageName(pageId);
            // Tracking runs only for a BaseActivity host and a non-empty name; otherwise the page
            // is still shown, just untracked.
            if (activity instanceof BaseActivity && !TextUtils.isEmpty(pageName)) {
                ((BaseActivity)activity).setPageName(pageName);
                MCountTracker.getInstance().trackPageSwitch(activity, pageName);
            }
        }

        // Hiding happens after the new page is shown, and covers every cached page except the one
        // stored under pageId.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.keyAt(i) == pageId) {
                continue;
            }

            BaseLoginPage pageToHide = pages.valueAt(i);
            if (pageToHide != null) {
                pageToHide.hide();
            }
        }
    }

    protected BaseLoginPage getCurrentPage() {
        return getPage(currentPageId);
    }

    public BaseLoginPage getPage(int pageId) {
        return pages != null ? pages.get(pageId) : null;
    }

}
