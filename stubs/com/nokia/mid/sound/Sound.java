/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no package registry
 * serves. The phone's tone player is a device: this stand-in plays nothing and only keeps what it
 * was handed and asked to do, so that the game runs in MicroEmulator.
 */
package com.nokia.mid.sound;

public class Sound {

    /** The tone data and its format, as handed in. */
    public final byte[] data;
    public final int type;

    /** How many times the last play asked the tune to be played; 0 before any play. */
    public int loops;

    /**
     * Neither argument is checked here, whereas the Nokia class rejects data it cannot read as the
     * given type.
     */
    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
        loops = loop;
    }
}
