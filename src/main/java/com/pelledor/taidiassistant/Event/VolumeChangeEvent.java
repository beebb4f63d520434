/*
 * Keeps one lazily built instance with a static float volume that is replaced on each getInstance
 * call. There is no private constructor, so other instances can be made, but they all share the
 * same volume.
 */
package com.pelledor.taidiassistant.Event;

public class VolumeChangeEvent {
    private static VolumeChangeEvent volumeChangeEvent;
    private static float mVolume;

    public static VolumeChangeEvent getInstance(float volume){
        mVolume = volume;
        if (volumeChangeEvent == null){
            volumeChangeEvent = new VolumeChangeEvent();
        }
        return volumeChangeEvent;
    }

    public float getmVolume() {
        return mVolume;
    }
}
