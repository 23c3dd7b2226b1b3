/*
 * Single-method callback that hands an InputStream to its implementer.
 */
package com.netease.xyfz;

import java.io.InputStream;

public interface OrbitFinishCallback {
    public void call(InputStream orbitStream);
}
