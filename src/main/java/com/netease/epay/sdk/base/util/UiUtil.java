/*
 * View helpers with no shared state, each working only on the view or context passed in. Two of
 * them build styled text: generateContent colours every match of a part and can make it clickable,
 * and optimizeTextViewLinkify swaps a text view's URL spans for coloured ones that offer each
 * click to a listener before opening the link.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;

/**
 * View helpers of the SDK's screens.
 */
public class UiUtil {

    /**
     * Lets a caller handle a link click itself; returning false falls back to the URL span's own
     * opening.
     */
    public interface OnTextLinkUrlClickListener {
        /** True when the click was taken care of. */
        boolean onClick(Context context, String url);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 10 dp at density 2.75 is 27.5 + 0.5 =
        // 28 px instead of 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static boolean isLandScape(Resources resources) {
        return resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandScape(Context context) {
        return context != null && isLandScape(context.getResources());
    }

    /** Whether SDK screens keep the orientation the host asked for (EpayHelper.configureScreenOrientation). */
    public static boolean shouldLockScreenOrientation(Context context) {
        // True when BaseData.screenOrientation is 1 or the device is landscape now; a null context
        // only drops the landscape test.
        return BaseData.screenOrientation == 1 || isLandScape(context);
    }

    /** Sets a list's height to that of all its rows (a list inside a scroll view). */
    public static void updateHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Both specs are UNSPECIFIED, so each freshly made row reports its natural height.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, e.g. 3 rows of 40 px with 1 px dividers give 120 + 2 =
        // 122 px; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** The text with each occurrence of the part in the colour. */
    public static SpannableString generateContent(String text, String part, final int color, final View.OnClickListener listener) {
        SpannableString ss = new SpannableString(text);
        // A null or empty part returns the plain text; an empty part would otherwise match at
        // every index without moving forward.
        if (part == null || part.length() == 0) {
            return ss;
        }
        int from = 0;
        int index;
        // Each search starts after the previous match, so matches never overlap, e.g. "aa" in
        // "aaaa" marks 0–2 and 2–4.
        while ((index = text.indexOf(part, from)) >= 0) {
            ss.setSpan(new ForegroundColorSpan(color), index, index + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (listener != null) {
                // It repaints in the same colour with no underline, so a clickable match looks
                // like one that is only coloured.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, index, index + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = index + part.length();
        }
        return ss;
    }

    /** Colours the links of a text view and hands their clicks to the listener first. */
    public static void optimizeTextViewLinkify(TextView tv, final int color, final boolean underLine, final OnTextLinkUrlClickListener listener) {
        CharSequence text = tv.getText();
        // Text with no spans has no URL spans to replace, so the view is left unchanged.
        if (!(text instanceof Spanned)) {
            return;
        }
        SpannableString ss = new SpannableString(text);
        for (final URLSpan span : ss.getSpans(0, ss.length(), URLSpan.class)) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            // The old span is removed before the new one goes on the same range, so each link has
            // only one click handler.
            ss.removeSpan(span);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener, or when it returns false, the original URLSpan opens the
                    // link as it did before.
                    if (listener == null || !listener.onClick(widget.getContext(), span.getURL())) {
                        span.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(underLine);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
        // ClickableSpans in a TextView receive taps only with a LinkMovementMethod set.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
