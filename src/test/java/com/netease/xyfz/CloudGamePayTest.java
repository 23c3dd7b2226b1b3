/*
 * Checks which mpay plugin executor the start registers outside a cloud game, and how that
 * executor answers pay and other messages handed to it.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.valtetor.cloud.bridge.netease.MPayPluginExecutorBridgeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start's cloud-game channel (SdkDaShenCloudGame) registers mpay's pay executor. Outside a cloud game
 * the light bridge reports no support, so the MHm executor is chosen; it reports no pay support either (mpay
 * pays locally), and a pay handed to it fails to send and is answered with its own code and message.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGamePayTest {

    @Test
    public void outsideACloudGameTheMhmExecutorIsRegisteredAndRefusesPay() throws Exception {
        Game.start();
        MPayPluginExecutor executor = MPayBridge.getInstance().getExecutor();
        assertTrue(executor instanceof MPayPluginExecutorBridgeImpl);
        assertFalse(executor.isSupport());
        assertFalse(MPayBridge.getInstance().isSupported());
        assertFalse(MPayBridge.getInstance().isCloudGame());

        final List<String> answers = new ArrayList<>();
        com.netease.mpay.plugin.Callback callback = (code, message) -> answers.add(code + " " + message);
        // Three messages yield only two answers: the pay message fails to send, the auth message
        // gets no answer, and the empty message is answered as empty JSON, both with code 11.
        executor.execute("{\"m\":\"payAli\",\"order\":\"o-1\"}", callback);
        executor.execute("{\"m\":\"auth\"}", callback);
        executor.execute("", callback);
        // Comparing against an ordered list shows that the answers come back synchronously, in
        // call order.
        assertEquals(List.of("11 消息发送失败", "11 接受到json为空"), answers);
    }
}
