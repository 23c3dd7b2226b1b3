/*
 * Wraps the module's tag parser so that the engine's own listener type receives span clicks. parse
 * turns tagged text into lines of runs. applySpans writes them into a text view with a style and
 * forwards each clicked run to an OnSpanClickListener, while applyText and render write them
 * without click handling. A realname click the listener does not override goes to one process-wide
 * AasCallback, so it does nothing until registerAASCallback has been called.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.widget.TextView;

import com.netease.mpay.aas.origin.AasCallback;
import com.netease.ntunisdk.aas.wigdet.NtSdkColorReplaceFactory;
import com.netease.ntunisdk.aas.wigdet.NtSdkString;

import java.util.List;

/**
 * The engine's message markup ({@code <ntsdk action href color underline>text</ntsdk>} runs, the
 * same markup the anti-addiction module reads): parsed and written into text views as coloured,
 * clickable spans through the module's parser.
 */
public final class NtSdkTagParser {

    private NtSdkTagParser() {
    }

    /**
     * Told when a tagged run is clicked, by the run's action. A realname run not handled goes to
     * the engine's registered callback, which opens the game's realname page.
     */
    public abstract static class OnSpanClickListener {
        /**
         * Shared by every listener; the latest registration replaces the earlier one, and volatile
         * makes it visible across threads.
         */
        private static volatile AasCallback aasCallback;

        public static void registerAASCallback(AasCallback callback) {
            aasCallback = callback;
        }

        /**
         * FF rules and URS realname clicks do nothing unless a subclass overrides them.
         */
        public void onFFRulesClicked(String url) {
        }

        public void onRealnameClicked() {
            // Read once into a local, so a re-registration on another thread cannot set it to null
            // between the check and the call.
            AasCallback callback = aasCallback;
            if (callback != null) {
                callback.onOpenRealname(true, false);
            }
        }

        public void onUrsRealnameClicked(String realnameUrl) {
        }
    }

    /** Answer to a request for extra data (see OnAASHandleExtraDataListener). */
    public interface OnHandleExtraDataCallback {
        void onSuccess(String data);

        void onFailure(int code, String message);
    }

    /** A text view whose tagged runs answer clicks. */
    public static class SpanClickTarget {
        final TextView textView;
        final OnSpanClickListener listener;

        public SpanClickTarget(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    public static List<List<NtSdkString>> parse(String text) {
        return com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.parseNtSdkTags(text);
    }

    /** Coloured text with clickable runs. */
    public static void applySpans(List<List<NtSdkString>> lines, NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer style,
                                  final SpanClickTarget target) {
        // A null target leaves everything untouched.
        if (target == null) {
            return;
        }
        // A target with no listener passes a null listener to the module's RichTextView.
        com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.OnSpanClickListener forward = null;
        if (target.listener != null) {
            // Adapts the module's listener, whose methods are protected, by overriding each method
            // and handing the click to the target's listener.
            forward = new com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.OnSpanClickListener() {
                @Override
                protected void onFFRulesClicked(String strUrl) {
                    target.listener.onFFRulesClicked(strUrl);
                }

                @Override
                protected void onRealnameClicked() {
                    target.listener.onRealnameClicked();
                }

                @Override
                protected void onUrsRealnameClicked(String realnameUrl) {
                    target.listener.onUrsRealnameClicked(realnameUrl);
                }
            };
        }
        com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.setNtSdkStrings2TextView(lines, style,
                new com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.RichTextView(target.textView, forward));
    }

    /** Coloured text; runs answer no clicks. */
    public static void applyText(List<List<NtSdkString>> lines, NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer style, TextView textView) {
        com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.setNtSdkStrings2TextView(lines, style, textView);
    }

    /**
     * Same as applyText.
     */
    public static void render(List<List<NtSdkString>> lines, NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer style, TextView textView) {
        applyText(lines, style, textView);
    }
}
