/*
 * A LightPayExecutorImpl is set up by initialising its inner mImpl with the application, then fed
 * JSON messages whose "m" field names the method, with answers captured through one callback. The
 * first execute call checks that a non-pay method leaves no answer. The second runs the looper
 * forward a minute so every retry runs before the single answer is checked, and mImpl is released
 * at the end.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.plugin.Callback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Cloud-game pay executor outside a cloud container: a pay message that cannot be sent is
 * retried, then answered once with code 11; other methods are dropped without an answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LightPayExecutorTest {
    /**
     * Each answer stored as code and message joined by a space, so both count and content can be
     * asserted.
     */
    private final List<String> answers = new ArrayList<>();
    private final Callback callback = new Callback() {
        @Override
        public void invoke(int code, String message) {
            answers.add(code + " " + message);
        }
    };

    @Test
    public void payMessageThatCannotBeSentAnswersOnceWithCode11() {
        LightPayExecutorImpl executor = new LightPayExecutorImpl();
        executor.mImpl.init(RuntimeEnvironment.getApplication());

        executor.execute("{\"m\":\"payOther\",\"url\":\"x\"}", callback);
        // Checked without running the looper, right after the call.
        assertTrue(answers.isEmpty());

        executor.execute("{\"m\":\"payAli\",\"orderInfo\":\"o1\"}", callback);
        // Advances the paused main looper's clock 60 seconds, running every delayed retry posted
        // in that span; one answer afterwards shows the retries end in a single reply.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, answers.size());
        assertEquals("11 消息发送失败", answers.get(0));
        executor.mImpl.release();
    }
}
