/*
 * Callbacks an AnimatedSprite forwards to its behaviour: touch events and a per-frame update.
 */
package com.game.JewelsStar.sprite;

import android.view.MotionEvent;

public interface SpriteListener {
    void onTouch(MotionEvent event);

    void onUpdate(float deltaSeconds);
}
