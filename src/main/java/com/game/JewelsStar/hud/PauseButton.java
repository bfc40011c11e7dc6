/*
 * Draws the pause button at 160,490 on layer 4. By default it is drawn plainly; while visible is
 * set, it goes through the full draw call with color 0,0,0 at alpha 1.
 */
package com.game.JewelsStar.hud;

import com.dalretec.gbd.Engine;

public class PauseButton {
    public static boolean visible = false;
    
    public PauseButton() {
    }

    public static void draw() {
        if (visible) {
            Engine.spriteRenderer.draw(484, 160, 490, 4, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Engine.spriteRenderer.drawFrame(484, 160, 490, 4);
        }
    }
}
