/*
 * Keeps an ordered list of MoveRecord entries that add or addFull append and get reads back by
 * position. size mirrors the list length and is kept in step by every add and by clear.
 */
package com.game.JewelsStar;

import java.util.LinkedList;

public class MoveList {

	private LinkedList items = null;
	private int size = 0;

	public MoveList() {
		items = new LinkedList<MoveRecord>();
		clear();
	}

	public int count() {
		return size;
	}

	public MoveRecord get(int index) {
		// Returns null for an index at or past the end instead of throwing.
		if ((index >= size))
			return null;
		return (MoveRecord) items.get(index);
	}

	public void add(int row, int column, int lineCount) {
		MoveRecord m = new MoveRecord();
		m.set(row, column, lineCount);
		items.add(m);
		size++;
	}

	public void clear() {
		if (items != null) {
			for (int i = 0; i < size; i++) {
				items.removeLast();
			}
		}
		size = 0;
	}
    
    public void addFull(int row, int column, int lineCount, int time, int score, int combo)
    {
        MoveRecord m = new MoveRecord();
        m.setFull(row, column, lineCount, time, score, combo);
        items.add(m);
        size++;
    }

}
