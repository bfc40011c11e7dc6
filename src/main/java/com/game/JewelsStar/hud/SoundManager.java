/*
 * Queues sound effects during a frame and plays them in one batch. playSound only sets a flag per
 * id, so repeated requests in one frame play once. flushSounds then plays every flagged id with
 * its mapped sound and volume, and clears the flags. Ids with a fixed channel use that channel;
 * the others rotate over channels 2 to 7. playBgm switches the background track by scene.
 */
package com.game.JewelsStar.hud;

import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.dalretec.gbd.Engine;

public class SoundManager {
    private static int pendingCount = 0;
    private static int channelIndex = 0;
    private static boolean musicEnabled;
    private static boolean[] playedSounds = new boolean[25];
    private static final int[] soundIds = new int[]{13, 14, 0, 1, 15, 3, 16, 11, 4, 5, 12, 6, 2, 7, 8, 9, 10, 15};
    private static final float[] volumes = new float[]{2.0F, 1.0F, 1.0F, 1.0F, 0.7F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
    // Fixed channel per sound, or -1 to rotate over the shared channels.
    private static final int[] channelMap = new int[]{0, 1, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    public SoundManager() {
    }

    public static void load() {
        Engine.audio.load("audio/sound.cfg", 1);
        musicEnabled = true;
    }

    public static void setEnabled(boolean isOn) {

        musicEnabled = isOn;

    }

    /**
     * There is no range check, so id must be below 25.
     */
    public static void playSound(int id) {
        playedSounds[id] = true;
    }

    public static void clearQueue() {
        for (int i = 0; i < 25; ++i) {
            playedSounds[i] = false;
        }

    }

    public static void applySettings() {
        Engine.audio.setMusicEnabled(GameData.musicOn);
        Engine.audio.setSoundEnabled(GameData.soundOn);
    }

    public static void playBgm() {
        // Scene 6 always restarts the second track and sets the flag. Any other scene restarts the
        // first track only if the flag was set, then clears it. So the first track starts once
        // after leaving scene 6, or after load or setEnabled(true), not on every call.
        if (GameState.currentScene == 6) {
            Engine.audio.stop(0);
            Engine.audio.play(0, "audio/bgm_music2.mp3", true);
            SoundManager.musicEnabled = true;
        } else {
            if (musicEnabled) {
                Engine.audio.stop(0);
                Engine.audio.play(0, "audio/bgm_music1.mp3", true);
            }
            SoundManager.musicEnabled = false;
        }

    }

    public static void flushSounds() {
        for (int i = 0; i < 25; ++i) {
            if (playedSounds[i]) {
                // The rotation advances for every played sound, fixed-channel ones included.
                nextChannel();
                int channelId = channelMap[i];
                if (channelId != -1) {
                    Engine.audio.playSound(channelId, soundIds[i], false, 1.0F, volumes[i]);
                } else {
                    // channelIndex runs from 0 to 5, giving channels 2 to 7, which keeps rotating
                    // sounds off fixed channels 0 and 1.
                    Engine.audio.playSound(channelIndex + 2, soundIds[i], false, 1.0F, volumes[i]);
                }
            }
        }
        clearQueue();
    }

    private static void nextChannel() {
        ++channelIndex;
        channelIndex %= 6;
    }
}
