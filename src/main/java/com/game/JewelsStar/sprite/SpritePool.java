/*
 * A fixed pool of 70 sprites, each paired at the same index with a SpriteBehavior that receives
 * both whole arrays. initPool must run before updateAll or resetAll. updateAll runs every sprite
 * once per frame with the shared frame delta, and hidden sprites do nothing in onFrame.
 */
package com.game.JewelsStar.sprite;

import com.dalretec.gbd.utils.FrameTimer;

public class SpritePool {
    private static int activeCount;
    public static AnimatedSprite[] sprites;
    public static SpriteBehavior[] effects;
    
    public SpritePool() {
    }

    public static void initPool() {
        sprites = new AnimatedSprite[70];
        effects = new SpriteBehavior[70];
        for (int i = 0; i < 70; i++) {
            sprites[i] = new AnimatedSprite();
            effects[i] = new SpriteBehavior(sprites, effects, sprites[i]);
        }
    }

    public static void updateAll() {

        float deltaSeconds = FrameTimer.getDeltaTime();
        // Counts sprites that are visible before their own update, so one stopped during this pass
        // is still counted.
        activeCount = 0;

        for (AnimatedSprite sprite : sprites) {
            if (sprite.visible) {
                activeCount++;
            }

            sprite.onFrame(deltaSeconds);
        }
    }

    public static void resetAll() {
        for (int i = 0; i < 70; i++) {
            sprites[i].stop();
            effects[i].deactivate();
        }
    }

}
