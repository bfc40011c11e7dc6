/*
 * A pooled sprite that combines table-driven animation, 16.16 fixed-point motion and drawing.
 * start places the sprite and requests sequence 0. Each onFrame then applies any pending sequence
 * change from velocityTable and frameTable, integrates motion, steps the animation, lets the
 * attached SpriteListener react, and draws if still visible. Both tables must be set before start,
 * since the first update reads them. stateFlags carries the pending-change bit 0x8000 and hold
 * bits that keep frame, velocity, acceleration or image across a change.
 */
package com.game.JewelsStar.sprite;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.InputHandler;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;

public class AnimatedSprite implements InputHandler {
    /**
     * Indexed [sequence][frame] to give the image id of each frame.
     */
    public int[][] frameTable = null;
    public float scaleX;
    public float scaleY;
    public boolean flipH;
    public boolean flipV;
    public float rotation;
    public float colorR;
    public float colorG;
    public float colorB;
    public float colorA;
    /**
     * True only for the advanceFrame call that wrapped back to frame 0.
     */
    public boolean animationEnded;
    public int frameWidth;
    public int frameHeight;
    /**
     * Measured in 1/65536 seconds, since advanceFrame adds deltaSeconds × 65536 per call.
     */
    public int frameDuration;

    public boolean visible;
    public int frameIndex;
    public int imageId;
    public int frameCount;

    public int frameTimer;

    public boolean useAltPosition;
    public int altX;
    public int altY;
    public int currentSequence;
    public int pendingSequence;
    public int posX;
    public int posY;
    public int posZ;
    public int velX;
    public int velY;
    public int velZ;
    public int accelX;
    public int accelY;
    public int accelZ;
    public int texLeft;
    public int texTop;
    public int texRight;
    public int texBottom;
    /**
     * One row per sequence: entries 0 to 2 are velocity, 3 to 5 acceleration, 6 frame duration and
     * 7 frame count.
     */
    public int[][] velocityTable = null;
    public int paletteIndex;
    public int stateFlags;
    public int animCounter;

    public SpriteListener listener = null;

    public AnimatedSprite() {
        reset();
    }

    public final void reset() {
        visible = false;
        animCounter = 0;
        stateFlags = 0;
        imageId = 0;
        currentSequence = 0;
        pendingSequence = 0;
        frameCount = 0;
        frameIndex = 0;

        frameTimer = 0;

        useAltPosition = false;
        altX = 0;
        altY = 0;

        posX = 0;
        posY = 0;

        posZ = 0;
        velX = 0;
        velY = 0;
        velZ = 0;
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        texLeft = 0;
        texTop = 0;
        texRight = 0;
        texBottom = 0;

        frameWidth = 0;
        frameHeight = 0;

        paletteIndex = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;
        flipH = false;
        flipV = false;
        rotation = 0.0f;
        colorR = 1.0f;
        colorG = 1.0f;
        colorB = 1.0f;
        colorA = 1.0f;

        animationEnded = false;
    }


    @Override
    public void onFrame(float deltaSeconds) {
        if (visible) {
            // Applies any pending change first, so new velocities and frames take effect in this
            // same frame.
            applySequence();
            integrate(deltaSeconds);
            advanceFrame(deltaSeconds);
            if (listener != null)
                listener.onUpdate(deltaSeconds);
            // Checked again because the listener's onUpdate can hide the sprite.
            if (visible)
                draw();
        }
    }

    // Bit 0x8000 requests a sequence change that is applied on the next update.
    public final void setSequence(int sequence, int flags) {
        // The mask 0xffff07ff clears bits 0x800 through 0x8000, dropping the hold options of an
        // earlier unapplied request; flags then adds the new ones.
        stateFlags &= 0xffff07ff;
        stateFlags |= 0x8000 | flags;
        pendingSequence = sequence;
    }

    public final void setListener(SpriteListener listener) {
        this.listener = listener;
    }

    public final void setFrameTable(int[][] table) {
        frameTable = table;
    }

    public final boolean start(int startX, int startY, int startZ) {
        // Returns false and leaves an already visible sprite untouched.
        if (visible) {
            return false;
        }
        reset();
        visible = true;
        // Requests sequence 0 (pendingSequence is 0 after reset), so the first update loads it from
        // the tables.
        stateFlags = 0x8000;

        // Pixel coordinates become 16.16 fixed point: start(160, 240, 0) stores posX as 10485760.
        posX = startX << 16;
        posY = startY << 16;
        posZ = startZ << 16;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touches are forwarded to the listener but never reported as consumed.
        if (listener != null)
            listener.onTouch(event);

        return false;
    }

    public final void applySequence() {
        int heldFlags = this.stateFlags;

        if ((stateFlags & 0x8000) != 0) {
            currentSequence = pendingSequence;
            int sequence = currentSequence;

            // Each hold bit keeps the current value instead of loading it: 0x2000 keeps velocity,
            // 0x1000 acceleration, 0x4000 frame position and 0x800 image.
            if ((heldFlags & 0x2000) == 0) {
                velX = velocityTable[sequence][0];
                velY = velocityTable[sequence][1];
                velZ = velocityTable[sequence][2];
            }

            if ((heldFlags & 0x1000) == 0) {
                accelX = velocityTable[sequence][3];
                accelY = velocityTable[sequence][4];
                accelZ = velocityTable[sequence][5];
            }

            frameDuration = velocityTable[sequence][6];
            frameCount = velocityTable[sequence][7];

            if ((heldFlags & 0x4000) == 0) {
                frameIndex = 0;
                // frameTimer starts at the full duration, so the next advanceFrame call steps
                // straight to frame 1, or wraps when frameCount is 1.
                frameTimer = frameDuration;
            }

            if ((heldFlags & 0x800) == 0) {
                imageId = frameTable[currentSequence][frameIndex];
                loadImageInfo();
            }

            // Clears the change bit and all hold bits. Holds therefore apply to a single change,
            // and are already off when integrate and advanceFrame run in the same onFrame.
            stateFlags &= 0xffff07ff;
        }
    }

    public final void advanceFrame(float deltaSeconds) {
        animationEnded = false;

        if ((stateFlags & 0x4000) == 0) {

            // Example: frameDuration 32768 is half a second. At deltaSeconds 1/60 about 1092 is
            // added per call, so the frame changes roughly every 30 calls. At most one frame
            // advances per call, and the overshoot carries over.
            frameTimer = (int) (deltaSeconds * 65536f + frameTimer);

            if (frameTimer >= frameDuration) {
                frameTimer -= frameDuration;

                frameIndex++;
                if (frameIndex >= frameCount) {
                    frameIndex = 0;
                    animationEnded = true;
                }

                imageId = frameTable[currentSequence][frameIndex];
                loadImageInfo();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public final void setVelocityTable(int[][] table) {
        velocityTable = table;
    }

    public final void loadImageInfo() {
        SpriteRenderer spriteRenderer = Engine.spriteRenderer;
        // With flipH set, texLeft and texTop take each other's renderer values; flipV does the
        // same for texRight and texBottom. Width and height ignore flips, and nothing updates
        // while 0x800 is set.
        if ((stateFlags & 0x800) == 0) {
            if (!flipH) {
                texLeft = spriteRenderer.getTexLeft(imageId);
            } else {
                texLeft = spriteRenderer.getTexTop(imageId);
            }

            if (!flipH) {
                texTop = spriteRenderer.getTexTop(imageId);
            } else {
                texTop = spriteRenderer.getTexLeft(imageId);
            }

            if (!flipV) {
                texRight = spriteRenderer.getTexRight(imageId);
            } else {
                texRight = spriteRenderer.getTexBottom(imageId);
            }

            if (!flipV) {
                texBottom = spriteRenderer.getTexBottom(imageId);
            } else {
                texBottom = spriteRenderer.getTexRight(imageId);
            }

            frameWidth = spriteRenderer.getWidth(imageId);
            frameHeight = spriteRenderer.getHeight(imageId);
        }
    }

    // Positions, velocities and accelerations are 16.16 fixed point.
    public final void integrate(float deltaSeconds) {
        // With 0x2000 set, acceleration is skipped and velocity stays fixed. Example: velX 3932160
        // (60 << 16) at deltaSeconds 1/60 moves posX by 65536, which is one pixel.
        if ((stateFlags & 0x2000) == 0) {
            velX = (int) (velX + accelX * deltaSeconds);
            velY = (int) (velY + accelY * deltaSeconds);
            velZ = (int) (velZ + accelZ * deltaSeconds);
        }

        posX = (int) (posX + velX * deltaSeconds);
        posY = (int) (posY + velY * deltaSeconds);
        posZ = (int) (posZ + velZ * deltaSeconds);
    }

    public final void draw() {
        SpriteRenderer spriteRenderer = Engine.spriteRenderer;

        // Shifting right by 16 drops the fraction, so a posX of 10485760 draws at pixel 160. The
        // other overload also receives altX and altY.
        if (!useAltPosition) {
            spriteRenderer.draw(imageId, posX >> 16, posY >> 16, paletteIndex, colorR, colorG, colorB, colorA, scaleX, scaleY, rotation, flipH, flipV);
        } else {
            spriteRenderer.draw(imageId, posX >> 16, posY >> 16, paletteIndex, altX, altY, colorR, colorG, colorB, colorA, scaleX, scaleY, rotation, flipH, flipV);
        }
    }

    public final boolean isAnimationEnded() {
        return animationEnded;
    }

    public final void stop() {
        // Clears the listener so no further callbacks occur; the other fields keep their values
        // until start calls reset.
        visible = false;
        listener = null;
    }
}
