/*
 * Lazily creates one shared SoundBox with double-checked locking on a volatile field, and passes
 * sound ids through to PluginHelper.playSound2, one call at a time.
 */
package com.netease.mpay.widget.sound;

import com.netease.mpay.PluginHelper;

public class SoundBox {
    private static volatile SoundBox instance = null;

    public static SoundBox getInstance() {
        if (instance == null) {
            synchronized (SoundBox.class) {
                if (instance == null) {
                    instance = new SoundBox();
                }
            }
        }
        return instance;
    }

    private void playClickSound() {
        playSound(1);
    }

    /**
     * Synchronized on the single instance, so callers from several threads reach playSound2 one
     * after another.
     */
    public synchronized void playSound(int soundId) {
        PluginHelper.playSound2(soundId);
    }
}
