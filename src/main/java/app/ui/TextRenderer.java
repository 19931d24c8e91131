package app.ui;

import unnamed.HorseRacing_M2;

/**
 * The title-music engine that Navigator.startEngine, stopEngine and shutdown drive.
 */
final class TextRenderer {
    static void start() {
        try {
            ((HorseRacing_M2) Navigator.midlet).music.start();
        } catch (Exception e) {
        }
    }

    static void stop() {
        try {
            ((HorseRacing_M2) Navigator.midlet).music.stop();
        } catch (Exception e) {
        }
    }

    /** Closes the music and ends the MIDlet. */
    static void shutdown() {
        try {
            ((HorseRacing_M2) Navigator.midlet).music.close();
        } catch (Exception e) {
        }
        Navigator.midlet.notifyDestroyed();
    }
}
