/*
 * Shows the outcome of a QR scan as one of two panels, scanned or expired. Each panel has a result
 * text, a description and a button that calls onRetry. ScanResultViewCache remembers every panel
 * it has shown and hides the others each time one is requested, so only the latest one stays
 * visible. The cache is created in initContent, so showAgeTips depends on initContent having run.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.HashMap;
import java.util.Map;

public class QrCodeScanResultPage extends BaseView<Void, QrCodeScanResultPage.ScanResultCallback> {

    public enum ScanResultState {
        LOGIN_QR_CODE_SCANNED,
        QR_CODE_EXPIRED
    }

    public interface ScanResultCallback extends PageCallback {
        void onRetry();
        boolean isActive();
    }

    public QrCodeScanResultPage(Activity activity, ScanResultCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__qrcode_scan_result);
    }

    @Override
    protected void initContent() {
        // With no listener, the back control stays hidden; otherwise isActive decides.
        showGoBack(listener != null ? listener.isActive() : false);
        resultViews = new ScanResultViewCache();
    }

    private class ScanResultViewCache {
        HashMap<Integer, ViewGroup> groups;

        /**
         * Looks up the panel in the cache, or else in the activity, hides every other cached
         * panel, shows this one and caches it. Panels never requested are not in the map and keep
         * their layout visibility. For example, showing the scanned panel and then the expired one
         * hides the scanned panel on the second call.
         */
        ViewGroup showGroup(int viewId) {
            if (groups == null) {
                groups = new HashMap<Integer, ViewGroup>();
            }
            ViewGroup result = groups.get(viewId);
            if (result == null) {
                result = (ViewGroup) activity.findViewById(viewId);
            }
            for (Map.Entry<Integer, ViewGroup> group : groups.entrySet()) {
                // Skips the requested id so the panel is not hidden just before it is shown.
                if (group != null && viewId != group.getKey()) {
                    ViewGroup otherGroup = group.getValue();
                    if (otherGroup != null) {
                        otherGroup.setVisibility(View.GONE);
                    }
                }
            }
            result.setVisibility(View.VISIBLE);
            groups.put(viewId, result);
            return result;
        }
    }

    private ScanResultViewCache resultViews;

    /**
     * result must be non-null, because a switch on a null enum throws a NullPointerException.
     */
    public void showAgeTips(ScanResultState result) {
        Button btn = null;
        ViewGroup views = null;
        switch (result) {
            case LOGIN_QR_CODE_SCANNED:
                views = resultViews.showGroup(R.id.netease_mpay__qrcode_scanned_success);
                TextView tv = (TextView) views.findViewById(R.id.netease_mpay__result_text);
                tv.setText(R.string.netease_mpay__scan_qrcode_success);
                tv = (TextView) views.findViewById(R.id.netease_mpay__description_text);
                tv.setText(R.string.netease_mpay__confirm_on_mobile);
                btn = (Button) views.findViewById(R.id.netease_mpay__ok);
                btn.setText(R.string.netease_mpay__retry_scan);
                break;
            case QR_CODE_EXPIRED:
                views = resultViews.showGroup(R.id.netease_mpay__qrcode_expired);
                // tv was declared in the case above, and the cases share the switch's scope, so
                // this assigns it again rather than declaring it.
                tv = (TextView) views.findViewById(R.id.netease_mpay__result_text);
                tv.setText(R.string.netease_mpay__scan_qrcode_expired);
                tv = (TextView) views.findViewById(R.id.netease_mpay__description_text);
                tv.setText(R.string.netease_mpay__refresh_qrcode);
                btn = (Button) views.findViewById(R.id.netease_mpay__ok);
                btn.setText(R.string.netease_mpay__refresh);
                break;
        }
        // btn stays null only when no case matched.
        if (btn != null) {
            btn.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View view) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            }.withClickAction());
        }
    }
}
