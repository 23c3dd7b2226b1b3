/*
 * Keeps a weak map of hooked views and their button names. It sets accessibility delegates on
 * single views and on RecyclerView children as they attach, and it wraps an AdapterView's item
 * listener. Every path ends in report, which finds the activity behind the view's context, asks
 * its ITrackerHelper for the page name and properties, and calls the listener. The constructor
 * registers the tracker with ViewTracker under the agent's key, so a later tracker for the same
 * pair takes its place there.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.ViewClickListener;
import com.netease.mcount.core.ActivityTrackerRegistry;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports clicks on tracked views to the agent's listener. A view's click reaches it through the
 * accessibility event every performClick sends, so the view's own OnClickListener stays as it
 * is; adapter views get their item listener wrapped. The page is the activity's track name
 * (ITrackerHelper), else its class name; ignored activities report nothing.
 */
public class ClickTracker {
    /**
     * Weak keys let views leave memory along with their windows; the map only tells ViewTracker
     * whether a view is already hooked.
     */
    private final Map<View, String> tracked = new WeakHashMap<View, String>();
    private ViewClickListener viewClickListener;

    public ClickTracker(String appKey, String appSecret) {
        ViewTracker.getInstance().register(appKey, appSecret, this);
    }

    public void setViewClickListener(ViewClickListener listener) {
        this.viewClickListener = listener;
    }

    synchronized boolean isTracked(View view) {
        return tracked.containsKey(view);
    }

    synchronized void forget(View view) {
        tracked.remove(view);
    }

    public synchronized void trackView(View view, final String buttonName) {
        if (view == null) return;
        tracked.put(view, buttonName);
        // The new delegate replaces any delegate the view had, and the name is captured now, so
        // tracking the same view with another name installs a new delegate.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    report(host, buttonName);
                }
                // Calling super after reporting keeps the event going to accessibility services as
                // before.
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }

    public void trackAdapterView(AdapterView adapterView, final List<String> indexPath) {
        if (adapterView == null) return;
        // The listener present now is kept and called before the click is reported; a listener set
        // after this call replaces the wrapper and stops the reports.
        final AdapterView.OnItemClickListener origin = adapterView.getOnItemClickListener();
        adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (origin != null) origin.onItemClick(parent, view, position, id);
                report(parent, itemName(indexPath, position));
            }
        });
    }

    public void trackRecyclerView(final RecyclerView rv, final List<String> indexPath) {
        if (rv == null) return;
        rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void sendAccessibilityEvent(View host, int eventType) {
                        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                            // The position is read when the click happens, so a recycled child
                            // reports its current item; a child with no adapter position gives -1,
                            // which itemName turns into "-1".
                            report(rv, itemName(indexPath, rv.getChildAdapterPosition(host)));
                        }
                        super.sendAccessibilityEvent(host, eventType);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    private static String itemName(List<String> indexPath, int position) {
        // Names come from indexPath by position, else from the position itself: with ["a","b"],
        // position 1 gives "b" and position 5 gives "5".
        if (indexPath != null && position >= 0 && position < indexPath.size()) return indexPath.get(position);
        return String.valueOf(position);
    }

    private void report(View view, String buttonName) {
        // Read once, so a listener cleared on another thread cannot become null between the check
        // and the call.
        ViewClickListener listener = viewClickListener;
        if (listener == null) return;
        Activity activity = findActivity(view.getContext());
        String pageName = activity == null ? "" : activity.getClass().getSimpleName();
        Map<String, Object> properties = null;
        ITrackerHelper helper = activity == null ? null : ActivityTrackerRegistry.getInstance().get(activity);
        if (helper != null) {
            if (helper.isIgnored()) return;
            String name = helper.getTrackName(activity);
            if (name != null) pageName = name;
            properties = helper.getTrackProperties(activity);
        }
        listener.onViewClicked(pageName, buttonName, properties);
    }

    static Activity findActivity(Context context) {
        // Unwraps nested wrappers, such as a theme wrapper around the activity; a context that is
        // not a wrapper, or a chain with no activity, gives null and the page name "".
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
