/*
 * parseNtSdkTags turns markup into lines of runs; setNtSdkStrings2TextView then appends them into
 * one spannable with a newline between lines, adds colour, underline and click spans, and sets the
 * result on the view. Clicks go to the RichTextView's OnSpanClickListener, whose default onClick
 * dispatches by action. A colour replacer from NtSdkColorReplaceFactory may override each run's
 * colour. Parsing is static and touches no view; only the second step does.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AntiAddiction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's message markup: lines of text with
 * {@code <ntsdk action="..." href="..." color="0xRRGGBB" underline="true" open_type="...">text</ntsdk>} runs,
 * and writes them into a text view as coloured, underlined and clickable spans.
 */
public final class NtSdkTagParser {
    public static final String ACTION_REALNAME = "realname";
    public static final String ACTION_URS_REALNAME = "urs_realname";
    public static final String ACTION_FF_RULES = "ff_rules";
    public static final String ACTION_OUTLINK = "outlink";
    public static final String ACTION_OPENLINK = "openlink";

    /**
     * Matches lazily, so two tags on one line give two matches; group 1 is the attribute text and
     * group 2 the body, and a tag nested inside another is not read as a tag.
     */
    private static final Pattern TAG = Pattern.compile("<ntsdk\\b([^>]*)>(.*?)</ntsdk>", Pattern.DOTALL);
    /**
     * Only double-quoted attributes are read; unquoted or single-quoted ones are skipped.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

    private NtSdkTagParser() {
    }

    /** Told when a tagged run is clicked; by default the click goes to the method its action names. */
    public abstract static class OnSpanClickListener {
        /**
         * Actions outside the named ones, including the empty action of a tag without one, do
         * nothing.
         */
        public void onClick(String uniqueId, String action, String content, String href, String openType) {
            if (ACTION_REALNAME.equals(action)) {
                onRealnameClicked();
            } else if (ACTION_URS_REALNAME.equals(action)) {
                onUrsRealnameClicked(href);
            } else if (ACTION_FF_RULES.equals(action)) {
                onFFRulesClicked(href);
            } else if (ACTION_OUTLINK.equals(action) || ACTION_OPENLINK.equals(action)) {
                // Both link actions hand the href to openOutLink; the subclass hooks are not
                // called for them.
                AntiAddiction.getInstance().openOutLink(href);
            }
        }

        protected void onFFRulesClicked(String strUrl) {
        }

        protected void onRealnameClicked() {
        }

        protected void onUrsRealnameClicked(String realnameUrl) {
        }
    }

    /** Answer to a request for extra data (see OnAASHandleExtraDataListener). */
    public interface OnHandleExtraDataCallback {
        void onSuccess(String data);

        void onFailure(int code, String message);
    }

    /** A text view whose tagged runs answer clicks. */
    public static final class RichTextView {
        final TextView textView;
        final OnSpanClickListener listener;

        /**
         * A null listener makes the tags not clickable; their colour and underline still apply.
         */
        public RichTextView(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    /** Splits a message into lines, each a list of plain and tagged runs. */
    public static List<List<NtSdkString>> parseNtSdkTags(String text) {
        // Null input gives an empty list; an empty string gives one line with no runs.
        List<List<NtSdkString>> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        // Tags are numbered across the whole message, not per line, so ids stay unique: the first
        // tag is "0", the next "1".
        int uniqueId = 0;
        // The -1 limit keeps trailing empty lines: "a" followed by a newline gives two lines, the
        // second with no runs, and that line still adds a line break when drawn.
        for (String line : text.split("\n", -1)) {
            List<NtSdkString> runs = new ArrayList<>();
            Matcher matcher = TAG.matcher(line);
            int last = 0;
            while (matcher.find()) {
                // Text between the previous tag's end and this tag's start becomes a plain run;
                // nothing is added when two tags touch.
                if (matcher.start() > last) {
                    runs.add(plain(line.substring(last, matcher.start())));
                }
                String action = null;
                String href = null;
                String openType = null;
                Integer color = null;
                boolean underline = false;
                Matcher attr = ATTR.matcher(matcher.group(1));
                // A repeated attribute keeps its last value; unknown names are ignored.
                while (attr.find()) {
                    String name = attr.group(1);
                    String value = attr.group(2);
                    if ("action".equals(name)) {
                        action = value;
                    } else if ("href".equals(name)) {
                        href = value;
                    } else if ("open_type".equals(name)) {
                        openType = value;
                    } else if ("underline".equals(name)) {
                        // Any value other than "true", in any letter case, leaves underline off.
                        underline = Boolean.parseBoolean(value);
                    } else if ("color".equals(name)) {
                        color = parseColor(value);
                    }
                }
                // Example: a line of plain 'Play ', then a tag with action realname and body
                // 'here', then '.' yields three runs, with the tag run's id "0".
                runs.add(new NtSdkString(String.valueOf(uniqueId++), matcher.group(2), action == null ? "" : action,
                        href, color, underline, openType));
                last = matcher.end();
            }
            if (last < line.length()) {
                runs.add(plain(line.substring(last)));
            }
            lines.add(runs);
        }
        return lines;
    }

    public static void setNtSdkStrings2TextView(List<List<NtSdkString>> lines,
                                                NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer replacer,
                                                TextView textView) {
        setNtSdkStrings2TextView(lines, replacer, new RichTextView(textView, null));
    }

    public static void setNtSdkStrings2TextView(List<List<NtSdkString>> lines,
                                                NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer replacer,
                                                final RichTextView richTextView) {
        // Returns without touching the view when the holder, its text view or the lines are null.
        if (richTextView == null || richTextView.textView == null || lines == null) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        boolean clickable = false;
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                ssb.append('\n');
            }
            for (final NtSdkString run : lines.get(i)) {
                int start = ssb.length();
                ssb.append(run.content);
                int end = ssb.length();
                // Empty runs, such as a tag with no body, get no spans, so no zero-length click
                // target is made.
                if (start == end) {
                    continue;
                }
                // Without a replacer only the run's own colour is used; with one, the replacer
                // decides, and null means no colour span.
                Integer color = replacer == null ? run.color : replacer.colorOf(run);
                if (color != null) {
                    ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (run.underline) {
                    ssb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Only tag runs become clickable, and only when a listener is set; this also
                // switches on link movement below.
                if (run.isTag() && richTextView.listener != null) {
                    clickable = true;
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            richTextView.listener.onClick(run.uniqueId, run.action, run.content, run.href, run.openType);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // colour and underline come from the spans above
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        TextView textView = richTextView.textView;
        // Width is 0 before the view is laid out; in that case the text is set unwrapped.
        if (textView.getWidth() > 0) {
            ssb = TextLineBreaker.wrapLines(textView, ssb);
        }
        textView.setText(ssb);
        // LinkMovementMethod is what delivers touches to ClickableSpan; it is not set when there
        // is nothing to click.
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Plain runs have no id or action, so isTag is false for them.
     */
    private static NtSdkString plain(String text) {
        return new NtSdkString(null, text, null, null, null, false, null);
    }

    /** "0x28B2C7", "#28B2C7" or "28B2C7" as an opaque colour; null when unreadable. */
    static Integer parseColor(String value) {
        if (value == null) {
            return null;
        }
        String hex = value.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        } else if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            long rgb = Long.parseLong(hex, 16);
            // Six or fewer hex digits get a full alpha byte, so "28B2C7" becomes 0xFF28B2C7; eight
            // digits keep their own alpha, so "8028B2C7" stays as given.
            if (hex.length() <= 6) {
                rgb |= 0xFF000000L;
            }
            // The cast keeps the low 32 bits, so an alpha above 0x7F becomes a negative int, which
            // is the ARGB form Android colour spans take.
            return (int) rgb;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
