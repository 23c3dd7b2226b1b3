/*
 * Parses server text in which `<ntsdk>` tags mark coloured, clickable runs and checks the spans it
 * produces on a `TextView`. `parseNtSdkTags` splits the text into lines of pieces.
 * `setNtSdkStrings2TextView` joins them back without the tags and puts a colour span and a click
 * span on each tagged run. A click on a run calls the listener method that matches the tag's
 * `action`.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's message markup: lines, tagged runs with colour, and clicks that reach the right handler. */
@RunWith(RobolectricTestRunner.class)
public class NtSdkTagParserTest {

    @Test
    public void tagsBecomeColouredClickableRuns() {
        List<List<NtSdkString>> lines = NtSdkTagParser.parseNtSdkTags(
                "请先<ntsdk action=\"realname\" color=\"0x0000FF\" underline=\"true\">实名认证</ntsdk>。\n第二行");
        // The newline gives two lines; the first splits into three pieces: `请先`, the tagged `实名认证`
        // and `。`.
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).size());
        NtSdkString tag = lines.get(0).get(1);
        assertEquals("realname", tag.action);
        // The six-digit colour `0x0000FF` gains a full alpha byte, giving `0xFF0000FF`.
        assertEquals(Integer.valueOf(0xFF0000FF), tag.color);

        // A one-element array, so the anonymous listener can record the click in a captured final
        // variable.
        final boolean[] realname = {false};
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        NtSdkTagParser.setNtSdkStrings2TextView(lines, NtSdkColorReplaceFactory.replace2H22(view.getContext()),
                new NtSdkTagParser.RichTextView(view, new NtSdkTagParser.OnSpanClickListener() {
                    @Override
                    protected void onRealnameClicked() {
                        realname[0] = true;
                    }
                }));

        Spanned text = (Spanned) view.getText();
        // The tags are removed and the newline kept in the text shown.
        assertEquals("请先实名认证。\n第二行", text.toString());
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        // The colour span starts at 2, right after the two characters `请先` that come before the
        // tag.
        assertEquals(2, text.getSpanStart(colours[0]));
        ClickableSpan[] clicks = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, clicks.length);
        // Clicking the only click span must reach `onRealnameClicked`, because the tag's action is
        // `realname`.
        clicks[0].onClick(view);
        assertTrue(realname[0]);
    }
}
