/*
 * Drains the queued MoveRecord list, turning each record into sound cues, score and timer changes,
 * and effect spawns. A record's row selects the group and its column the event id. Its line count
 * and timestamp carry two values, and its score and combo fields carry an x,y position. Only group
 * 40 has handlers, and records of other groups are still consumed. The list is cleared at the end,
 * so each record is handled once.
 */
package com.game.JewelsStar.hud;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.MoveRecord;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.sprite.SpritePool;

public class EventDispatcher {
    public static void dispatchEvents() {

        int size = GameApp.moves.count();
        for (int i = 0; i < size; i++) {
            MoveRecord rec = GameApp.moves.get(i);

            // The record's fields are reused as generic event arguments; getScore and getCombo are
            // passed on as x and y.
            int group = rec.getRow();
            int eventId = rec.getColumn();
            int value = rec.getLineCount();
            long timeStamp = rec.getTimestamp();
            int x = rec.getScore();
            int y = rec.getCombo();
            switch (group) {
                case 40:
                    switch (eventId) {
                        case 44:
                            SoundManager.playSound(16);
                            GameUtil.resetPenalty();
                            SpritePool.effects[0].spawn(1, x, y, 0, 0);
                            break;
                        case 45:
                            SoundManager.playSound(6);
                            SpritePool.effects[0].spawn(2, x, y, 0, 0);
                            break;
                        case 46:
                            SoundManager.playSound(5);
                            // The timestamp is cast to int and passed as the effect's second
                            // parameter, so values beyond int range are truncated.
                            SpritePool.effects[0].spawn(3, x, y, value, (int) timeStamp);
                            break;
                        case 47:
                            SoundManager.playSound(5);
                            SpritePool.effects[0].spawn(4, x, y, value, (int) timeStamp);
                            break;
                        case 48:
                            SoundManager.playSound(6);
                            SpritePool.effects[0].spawn(5, x, y, 0, 0);
                            break;
                        case 49:
                            SpritePool.effects[0].spawn(6, x, y, value, (int) timeStamp);
                            break;
                        case 50:
                            SpritePool.effects[0].spawn(7, x, y, value, (int) timeStamp);
                            break;
                        case 51:
                            // Points are awarded only while GameState.status is 6; otherwise this
                            // event does nothing, not even the effect.
                            if (GameState.status == 6) {
                                GameState.scorePending += value;
                                TimerHud.playMessage(x, y, value);
                                SpritePool.effects[0].spawn(8, x, y, value, 0);
                            }
                            break;
                        case 52:
                            SoundManager.playSound(9);
                            // Spawned at the fixed point 160,240, with the record's x and y passed
                            // along as parameters instead of as the position.
                            SpritePool.effects[0].spawn(9, 160, 240, x, y);
                            break;
                        case 53:
                            SoundManager.playSound(15);
                            SpritePool.effects[0].spawn(10, x, y, 0, 0);
                            break;
                        case 54:
                            SoundManager.playSound(12);
                            GameData.resetSession();
                            SpritePool.effects[0].spawn(13, 160, 240, x, y);
                            break;
                        case 55:
                            GameUtil.setMode(2);
                            break;
                        case 56:
                            SpritePool.effects[0].spawn(14, x, y, 0, 0);
                            break;
                        case 57:
                            SpritePool.effects[0].spawn(15, x, y, value, 0);
                            break;
                        case 58:
                            SpritePool.effects[0].spawn(16, x, y, 0, 0);
                            SpritePool.effects[0].spawn(16, x + 12, y - 12, 0, 0);
                            SpritePool.effects[0].spawn(16, x - 12, y + 12, 0, 0);
                            break;
                        case 59:
                            SpritePool.effects[0].spawn(17, x, y, value, 0);
                            break;
                        case 60:
                            // Skipped in mode 2 or outside status 6. The value is multiplied by
                            // 100 for both the pending score and the message, so a value of 3 adds
                            // 300.
                            if (GameState.mode != 2 && GameState.status == 6) {
                                SoundManager.playSound(4);
                                GameState.scorePending += (value * 100);
                                TimerHud.playMessage(x, y, value * 100);
                                SpritePool.effects[0].spawn(18, x, y, value, 0);
                            }
                            break;
                        case 61:
                            SpritePool.effects[0].spawn(19, -64, 240, 0, 0);
                            break;
                        case 62:
                            SoundManager.playSound(15);
                            // Records the stage 1-based (levelIndex 4 gives 5) and the full score
                            // as banked plus still-pending, so points not yet tallied are
                            // included.
                            GameData.arcadeStage = GameState.levelIndex + 1;
                            GameData.arcadeScore = GameState.scoreBanked + GameState.scorePending;
                            SpritePool.effects[0].spawn(20, -64, 240, 0, 0);
                            break;
                        case 63:
                            SpritePool.effects[0].spawn(22, x, y, 0, 0);
                            break;
                        case 64:
                            SpritePool.effects[0].spawn(23, x, y, value, 0);
                            break;
                        case 65:
                            SoundManager.playSound(17);
                            SpritePool.effects[0].spawn(24, 160, 320, 0, 0);
                            break;
                        case 66:
                            SoundManager.playSound(9);
                            // Adds time through TimerHud: 30 here and 100 for event 67, both with
                            // sound 9.
                            TimerHud.adjustTime(30);
                            SpritePool.effects[0].spawn(25, 160, 320, 0, 0);
                            break;
                        case 67:
                            SoundManager.playSound(9);
                            TimerHud.adjustTime(100);
                            SpritePool.effects[0].spawn(26, 160, 320, 0, 0);
                            break;
                        case 68:
                            SpritePool.effects[0].spawn(27, x, y, value, 0);
                            break;
                        case 69:
                            SpritePool.effects[0].spawn(21, -64, 240, 0, 0);
                            break;
                    }
                    break;
            }
            // The count is re-read on each pass, so records appended during the loop are handled
            // in this same call before the clear.
            size = GameApp.moves.count();
        }
        GameApp.moves.clear();
    }
}
