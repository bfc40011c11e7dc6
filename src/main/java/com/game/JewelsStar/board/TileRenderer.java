/*
 * Overlays are drawn in a fixed order: the gem-kind animation, then glow, then spark, then two
 * spinning sprites, each gated by its own flag bit. Cells in state 2048 get no overlays. Positions
 * use the same cell coordinates and shake and fall offsets as the gem sprite, without the
 * zero-value shift.
 */
package com.game.JewelsStar.board;

import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.GameUtil;
import com.dalretec.gbd.Engine;

// 单个格子的叠加渲染：按格子标志绘制动画帧和旋转效果。
public class TileRenderer {
	private static float spinB;
	private static float spinA;
	/**
	 * Rows use the layout {frameCount, ticksPerFrame, sprite ids...}, one row per gem kind. Frames
	 * come from the global GameState.frameCounter, so all cells of the same kind animate in step
	 * and no per-cell state is needed.
	 */
	private static final int[][] cellFrames;
	private static final int[] glowFrames;
	private static final int[] sparkFrames;

	static {
		cellFrames = new int[][] { { 6, 4, 62, 63, 64, 65, 66, 67 },
				{ 6, 4, 68, 69, 70, 71, 72, 73 },
				{ 6, 4, 74, 75, 76, 77, 78, 79 },
				{ 5, 4, 80, 81, 82, 83, 84 },
				{ 6, 4, 85, 86, 87, 88, 89, 90 },
				{ 6, 4, 91, 92, 93, 94, 95, 96 },
				{ 5, 4, 97, 98, 99, 100, 101 } };
		glowFrames = new int[] { 2, 6, 294, 295 };
		sparkFrames = new int[] { 2, 6, 296, 297 };
	}

	public static void drawCell(int row, int col) {
		if (Board.getCellState(row, col) == 2048) return;
		int screenX = Board.cellX[row][col] + GameState.shakeX;
		int screenY = Board.cellY[row][col] + GameState.shakeY
				+ Board.getShakeOffset(row, col) + Board2.getFallOffset();
		if (Board.hasCellFlag(65536, row, col)) {
			int kind = CellGrid.getKind(row, col);
			// For example, kind 3 at frameCounter 17 gives 17 / 4 = 4, then 4 % 5 = 4, which draws
			// sprite 84.
			int frame = GameState.frameCounter / cellFrames[kind][1]
					% cellFrames[kind][0];
			Engine.spriteRenderer.drawSprite(cellFrames[kind][frame + 2], screenX, screenY, 1);
		}
		if (Board.hasCellFlag(131072, row, col)) {
			int frame = GameState.frameCounter / glowFrames[1] % glowFrames[0];
			Engine.spriteRenderer.drawSprite(glowFrames[frame + 2], screenX, screenY, 1);
		}
		if (Board.hasCellFlag(262144, row, col)) {
			int frame = GameState.frameCounter / sparkFrames[1] % sparkFrames[0];
			Engine.spriteRenderer.drawSprite(sparkFrames[frame + 2], screenX, screenY, 1);
		}
		// spinA and spinB are shared by all cells and advance once for each flagged cell drawn.
		// With two flagged cells, both angles move twice per frame. The modulo keeps each angle
		// within 0 to 360.
		if (Board.hasCellFlag(524288, row, col)) {
			spinA += GameUtil.scaled(0.5F);
			spinA %= 360.0F;
			Engine.spriteRenderer.drawSpriteTransformed(300, screenX, screenY, 1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
					1.0F, spinA, false, false);
			spinB += GameUtil.scaled(1.5F);
			spinB %= 360.0F;
			Engine.spriteRenderer.drawSpriteTransformed(299, screenX, screenY, 1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
					1.0F, spinB, false, false);
		}
	}
}
