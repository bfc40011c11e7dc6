/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.graphics.g2d;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The sprite sheet's frame table, read from a placeholder table (image/sprite.act) in plain text.
 * One frame, or a range of frames, a line:
 *
 * <pre>
 * ID[-ID2] WIDTH HEIGHT COLOUR [@HX,HY] [TEXT]
 * default WIDTH HEIGHT
 * </pre>
 *
 * COLOUR is #rrggbb or #rrggbbaa. @HX,HY is the frame's hot spot,
 * the point drawn at the position the game gives, from the frame's top left; without it the frame
 * is centred on that position. TEXT, the rest of the line, is written on the frame: one label in
 * its middle, or several labels separated by | spread evenly across its width on a row 20 pixels
 * above its bottom edge; {n} in it stands for the frame's place in its range (0 for ID).
 * "default" sets the size of the frames the table does not list (24 x 24 until then); those
 * frames are centred, with a colour made from their id. Blank lines and lines starting with # are
 * comments.
 */
class SpriteSheet {
	/** One frame: its size, hot spot, colour (ARGB) and labels. */
	static class Frame {
		final int width;
		final int height;
		final int hotX;
		final int hotY;
		final int argb;
		final String[] labels;

		Frame(int width, int height, int hotX, int hotY, int argb, String[] labels) {
			this.width = width;
			this.height = height;
			this.hotX = hotX;
			this.hotY = hotY;
			this.argb = argb;
			this.labels = labels;
		}
	}

	private static final String[] NO_LABELS = new String[0];

	private final Map<Integer, Frame> frames = new HashMap<Integer, Frame>();
	private int defaultWidth = 24;
	private int defaultHeight = 24;

	/** Replaces the table with the one read from in. */
	void read(InputStream in) throws IOException {
		frames.clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int number = 0;
		while ((line = reader.readLine()) != null) {
			number++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			try {
				parse(line);
			} catch (RuntimeException e) {
				throw new IOException("sprite table line " + number + ": " + line, e);
			}
		}
	}

	private void parse(String line) {
		String[] w = line.split("\\s+", 6);
		if (w[0].equals("default")) {
			defaultWidth = Integer.parseInt(w[1]);
			defaultHeight = Integer.parseInt(w[2]);
			return;
		}
		int dash = w[0].indexOf('-', 1);
		int first = Integer.parseInt(dash < 0 ? w[0] : w[0].substring(0, dash));
		int last = dash < 0 ? first : Integer.parseInt(w[0].substring(dash + 1));
		int width = Integer.parseInt(w[1]);
		int height = Integer.parseInt(w[2]);
		String colour = w[3];
		int hotX = width / 2;
		int hotY = height / 2;
		String text = "";
		if (w.length > 4) {
			text = w.length > 5 ? w[4] + " " + w[5] : w[4];
			if (text.startsWith("@")) {
				int space = text.indexOf(' ');
				String[] hot = (space < 0 ? text : text.substring(0, space)).substring(1).split(",");
				hotX = Integer.parseInt(hot[0]);
				hotY = Integer.parseInt(hot[1]);
				text = space < 0 ? "" : text.substring(space + 1).trim();
			}
		}
		for (int id = first; id <= last; id++) {
			String own = text.replace("{n}", Integer.toString(id - first));
			String[] labels = own.isEmpty() ? NO_LABELS : own.split("\\s*\\|\\s*");
			frames.put(id, new Frame(width, height, hotX, hotY, parseColour(colour), labels));
		}
	}

	private static int parseColour(String s) {
		if (!s.startsWith("#") || (s.length() != 7 && s.length() != 9))
			throw new IllegalArgumentException("colour " + s);
		int rgb = (int) Long.parseLong(s.substring(1, 7), 16);
		int alpha = s.length() == 9 ? Integer.parseInt(s.substring(7), 16) : 255;
		return alpha << 24 | rgb;
	}

	/** An opaque colour of its own for each id: hues spread by the golden ratio. */
	private static int colourOf(int id) {
		float hue = (float) ((id * 0.618033988749895) % 1.0);
		return Color.HSBtoRGB(hue, 0.55F, 0.9F) | 0xFF000000;
	}

	/** The frame with this id; frames the table does not list get the default. Null for -1. */
	Frame get(int id) {
		if (id < 0)
			return null;
		Frame f = frames.get(id);
		if (f == null) {
			f = new Frame(defaultWidth, defaultHeight, defaultWidth / 2, defaultHeight / 2, colourOf(id),
					NO_LABELS);
			frames.put(id, f);
		}
		return f;
	}
}
