/*
 * Shared static state for short button-press feedback: a press starts a 16-unit countdown, and
 * while it runs the pressed button blinks. The draw methods render a button and overlay its blink
 * frame when it is the active id or no id is active; two of them also hit-test input and call
 * trigger. tick must run each frame to count the timer down. When it reaches zero, the active id
 * moves to lastId and activeId returns to -1.
 */
package com.game.JewelsStar.hud;

import com.dalretec.gbd.Engine;

public class ActionTimer {
    public static int ticksLeft = 0;
    public static int timer = 0;
    public static int activeId = 0;
    public static int lastId = 0;

    public static void reset() {
        activeId = -1;
        timer = 0;
        ticksLeft = 0;
        lastId = -1;
    }

    /**
     * Ignored while a countdown runs, so a second press before it ends neither changes activeId
     * nor replays sound 3.
     */
    public static void trigger(int id) {
        if (timer == 0) {
            activeId = id;
            SoundManager.playSound(3);
            timer = 16;
        }
    }

    public static void drawBlink(int id, int normalFrame, int blinkFrame, int x, int y, int layer) {
        Engine.spriteRenderer.drawFrame(normalFrame, x, y, layer);
        if (activeId == -1 || activeId == id) {
            // The blink frame shows while timer mod 8 is 5 to 7. Counting down from 16 that is
            // timers 15 to 13 and 7 to 5, two flashes per press. At timer 0 nothing shows.
            if (timer % 8 > 4) {
                Engine.spriteRenderer.drawFrame(blinkFrame, x, y, layer);
            }
        }
    }

    public static void drawBlinkAndPress(int id, int normalFrame, int blinkFrame, int x, int y, int layer, boolean enabled) {
        Engine.spriteRenderer.drawFrame(normalFrame, x, y, layer);
        if (activeId == -1 || activeId == id) {
            if (timer != 0 && timer % 8 > 4) {
                Engine.spriteRenderer.drawFrame(blinkFrame, x, y, layer + 1);
            }
        }

        // When normalFrame is -1, the blink frame's area is used for the hit test.
        if (enabled && GameUtil.hitTestPress(normalFrame != -1 ? normalFrame : blinkFrame, x, y)) {
            trigger(id);
        }
    }

    public static void drawBlinkIfInRange(int id, int normalFrame, int blinkFrame, int x, int y, int layer, boolean enabled) {
        Engine.spriteRenderer.drawFrame(normalFrame, x, y, layer);
        if (activeId == -1 || activeId == id) {
            if (timer != 0 && timer % 8 > 4) {
                Engine.spriteRenderer.drawFrame(blinkFrame, x, y, layer + 1);
            }
        }

        // Unlike drawBlinkAndPress, this triggers on release, and only while hasVisibleTarget
        // finds a target.
        if (ActionTimer.hasVisibleTarget() && enabled && GameUtil.hitTestRelease(normalFrame != -1 ? normalFrame : blinkFrame, x, y)) {
            trigger(id);
        }
    }

    /**
     * True when any flagged saved event has a second argument strictly between 80 and 420, so 80
     * or 420 itself does not count. The loop stops at the first match.
     */
    public static boolean hasVisibleTarget() {
        boolean acc = false;

        for (int i = 0; i < EventQueue.getSavedCountC(); i++) {
            if (EventQueue.isFlaggedC(i)) {
                int value = EventQueue.getArgC2(i);
                if (value > 80 && value < 420) {
                    acc = true;
                    break;
                }
            }
        }

        return acc;
    }

    public static void tick() {
        if (timer != 0) {
            // The decrement is frame-scaled and may overshoot below zero; the clamp keeps timer at
            // exactly 0 so trigger accepts the next press.
            timer -= GameUtil.scaledInt(1);
            if (timer <= 0) {
                timer = 0;
                lastId = activeId;
                activeId = -1;
            }
        }
    }
}
