package com.netease.xyfz;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientStartTest {
    @Test
    public void clientStarts() {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        assertNotNull(client.getPlugin("Egret"));
    }
}
