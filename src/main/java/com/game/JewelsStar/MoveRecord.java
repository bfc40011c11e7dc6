/*
 * Holds one move's row, column and line count, plus time, score and combo when filled through
 * setFull. set leaves those three untouched, so they keep their earlier values, which are zero on
 * a fresh record.
 */
package com.game.JewelsStar;

public class MoveRecord {

	private int row = 0;
	private int column = 0;
	private long timestamp = 0;
	private int score = 0;
	private int combo = 0;
	private int lineCount;

	public int getRow() {
		return row;
	}

	public void set(int row, int column, int lineCount) {
		this.row = row;
		this.column = column;
		this.lineCount = lineCount;
	}
    
    public void setFull(int row, int column, int lineCount, int time, int score, int combo)
    {
        this.row = row;
		this.column = column;
		this.lineCount = lineCount;    
        // The int time widens to the long timestamp without loss.
        this.timestamp = time;
        this.score = score;
        this.combo = combo;
        
    }

	public int getColumn() {
		return column;
	}

	public int getLineCount() {
		return lineCount;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getScore() {
		return score;
	}

	public int getCombo() {
		return combo;
	}
}
