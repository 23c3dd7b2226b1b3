/*
 * Rewraps text so that no paragraph ends with a one-character last line, or with a two-character
 * one that ends in CJK punctuation. wrapLines splits the text into paragraphs twice: as plain
 * strings for measuring and as span-keeping builders for editing. It measures each paragraph with
 * StaticLayout at the TextView's current content width and inserts a newline, found by
 * findBreakIndex, that pulls characters down from the previous line. joinLines then rejoins the
 * paragraphs, and the text comes back unchanged if nothing was inserted.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TextLineBreaker {

    private static int findBreakIndex(LineTextInfo lineTextInfo, String original) {
        // Starts at the last character of the previous line and steps back over CJK punctuation so
        // that it moves down too. With start 10 and punctuation at 9 and 8, the walk stops at 7
        // and the newline goes before index 7. With punctuation at 9, 8 and 7, it passes 3 steps
        // back and falls back to 9.
        int breakIndex = lineTextInfo.start - 1;
        // 从当前行的前一个字符开始，倒序遍历跳过标点找到分界点
        int temp = breakIndex;
        while (breakIndex > 0) {
            char ch = original.charAt(breakIndex);
            if (!isCjkPunctuation(ch)) {
                break;
            }
            breakIndex--;
            if (lineTextInfo.start - breakIndex > 3) {
                breakIndex = temp;
                // 连续标点过多，退回初始分界点
                break;
            }
        }
        return breakIndex;
    }

    static SpannableStringBuilder wrapLines(TextView textView, SpannableStringBuilder ssb) {
        String[] split = ssb.toString().split("\n");
        List<SpannableStringBuilder> ssbArray = new ArrayList<>();

        int currentIndex = 0;
        boolean isChanged = false;
        for (int i = 0; i < ssb.length(); i++) {
            if (ssb.charAt(i) == '\n') {
                ssbArray.add(new SpannableStringBuilder(ssb, currentIndex, i));
                currentIndex = i + 1;
            }
        }
        ssbArray.add(new SpannableStringBuilder(ssb, currentIndex, ssb.length()));

        // String.split drops trailing empty strings, so text ending in a newline yields fewer
        // strings than builders and is returned as is.
        if (split.length != ssbArray.size()) {
            return ssb;
        }

        for (int i = 0; i < split.length; i++) {
            String single = split[i];
            TextPaint textPaint = textView.getPaint();
            // Uses the view's width at call time, so the view should already be laid out.
            int contentWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

            StaticLayout staticLayout = new StaticLayout(single, textPaint, contentWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

            int lastLineStart = staticLayout.getLineStart(staticLayout.getLineCount() - 1);
            int lastLineEnd = staticLayout.getLineEnd(staticLayout.getLineCount() - 1);
            String lastLineText = single.substring(lastLineStart, lastLineEnd);
            LineTextInfo info = new LineTextInfo(lastLineStart, lastLineEnd, lastLineText, staticLayout.getLineCount());
            ErrorLogger.debug("TextViewUtil: ", "split: " + split[i] + ", lastLineText: " + info);
            // lineNo is the line count; a one-line paragraph has no previous line to break, and
            // only last lines of 1-2 chars are handled.
            if (info.length() == 0 || info.length() > 2 || info.lineNo <= 1) {
                continue;
            }

            char currentChar = info.content.charAt(info.content.length() - 1);
            // 末行有 2 个字且末字不是标点时，无需换行
            if (info.length() == 2 && !isCjkPunctuation(currentChar)) {
                continue;
            }

            int breakIndex = findBreakIndex(info, split[i]);
            ErrorLogger.debug("TextViewUtil: ", String.format("insert: between %s and %s", split[i].charAt(breakIndex - 1), split[i].charAt(breakIndex)));
            // Inserting into the builder keeps its spans; the index fits because the builder and
            // the string hold the same characters.
            ssbArray.get(i).insert(breakIndex, "\n");
            isChanged = true;
        }
        if (!isChanged) {
            return ssb;
        }
        return joinLines(ssbArray);
    }

    private static SpannableStringBuilder joinLines(List<SpannableStringBuilder> ssbArray) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < ssbArray.size(); i++) {
            ssb.append(ssbArray.get(i));
            if (i < ssbArray.size() - 1) {
                ssb.append("\n");
            }
        }
        return ssb;
    }

    private static boolean isCjkPunctuation(char letter) {
        // Covers the CJK Symbols and Punctuation block plus the Halfwidth and Fullwidth Forms
        // block.
        return (letter >= 0x3000 && letter <= 0x303F) || (letter >= 0xFF00 && letter <= 0xFFEF);
    }

    /**
     * Holds the offsets of the last measured line within its paragraph, that line's text and the
     * paragraph's line count.
     */
    public static final class LineTextInfo {
        public final int start;
        public final int end;
        public final String content;
        public final int lineNo;

        public LineTextInfo(int start, int end, String content, int lineNo) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.lineNo = lineNo;
        }

        public final int length() {
            return end - start;
        }

        @Override
        public final String toString() {
            return "LineTextInfo{" +
                    "start=" + start +
                    ", end=" + end +
                    ", content='" + content + '\'' +
                    ", lineNo=" + lineNo +
                    '}';
        }
    }
}
