/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.graphics.g2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;
import com.dalretec.gbd.graphics.transition.TransitionListener;

/**
 * Draws the game's frames: each draw call of a frame adds to the frame's draw list, and when
 * AppView finishes the frame the list becomes what the screen shows, with the background textures
 * and the fade as they are then. Frames come from the sprite sheet's placeholder table (see
 * SpriteSheet): each is a solid box, maybe with a word, drawn with its hot spot (by default its
 * centre) at the position given, tinted by the colour given, scaled, turned by the rotation in
 * degrees and mirrored by the flips. Frame -1 is the game's blank and draws nothing. A frame
 * whose box lies wholly outside the screen grown by the margins is not drawn. The screen can be
 * written to a PNG; Android's own graphics are not used, since Robolectric does not render them.
 */
public class SpriteRenderer {
	/** AppActivity clears it on resume; the stand-in keeps no renderer in it. */
	public static SpriteRenderer current;

	static {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
	}

	/** One draw call. */
	private static class Draw {
		int frame;
		float x, y;
		int layer;
		float r, g, b, a;
		float scaleX, scaleY, rotation;
		boolean flipH, flipV;
		float pivotX, pivotY;
	}

	/** A background texture in a slot, stretched over the screen and moved right by offset. */
	private static class Texture {
		final BufferedImage image;
		final int offset;

		Texture(BufferedImage image, int offset) {
			this.image = image;
			this.offset = offset;
		}
	}

	private final SpriteSheet sheet = new SpriteSheet();
	private final Map<Integer, Texture> textures = new TreeMap<Integer, Texture>();
	private int marginLeft, marginTop, marginRight, marginBottom;

	private TransitionListener transitionListener;
	private FadeType fade;
	private float fadeSeconds;
	private float fadeElapsed;
	private boolean fadeReported = true;
	private float fadeAlpha;

	private List<Draw> drawing = new ArrayList<Draw>();
	private List<Draw> shown = new ArrayList<Draw>();
	private List<Texture> shownTextures = new ArrayList<Texture>();
	private float shownFade;

	/**
	 * Takes the settings AppActivity gives (alpha, red, green, blue of its startGame call); the
	 * placeholder frames need none of them.
	 */
	public void configure(int a, int r, int g, int b) {
	}

	/**
	 * Sets how far outside the screen a frame may lie and still be drawn: left and top negative,
	 * right and bottom positive, in game pixels.
	 */
	public void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	// ---------------------------------------------------------------- the sprite sheet

	/** Reads the sheet's frame table from the assets. */
	public void loadAnimation(String path) {
		try (InputStream in = Engine.assets.open(path)) {
			sheet.read(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the sprite sheet " + path, e);
		}
	}

	/** Loads image i of the sheet. The placeholder sheet draws its frames itself: nothing to load. */
	public void loadImage(int i) {
	}

	public void finishLoading() {
	}

	public int getWidth(int frame) {
		SpriteSheet.Frame f = sheet.get(frame);
		return f == null ? 0 : f.width;
	}

	public int getHeight(int frame) {
		SpriteSheet.Frame f = sheet.get(frame);
		return f == null ? 0 : f.height;
	}

	/** The frame's left edge, from its hot spot (so zero or less). */
	public int getTexLeft(int frame) {
		SpriteSheet.Frame f = sheet.get(frame);
		return f == null ? 0 : -f.hotX;
	}

	/** The frame's top edge, from its hot spot (so zero or less). */
	public int getTexTop(int frame) {
		SpriteSheet.Frame f = sheet.get(frame);
		return f == null ? 0 : -f.hotY;
	}

	/** The frame's right edge, from its hot spot. */
	public int getTexRight(int frame) {
		SpriteSheet.Frame f = sheet.get(frame);
		return f == null ? 0 : f.width - f.hotX;
	}

	/** The frame's bottom edge, from its hot spot. */
	public int getTexBottom(int frame) {
		SpriteSheet.Frame f = sheet.get(frame);
		return f == null ? 0 : f.height - f.hotY;
	}

	/**
	 * True when the touch box (the touch point grown by left, top, right and bottom) meets the box
	 * of frame drawn at x, y.
	 */
	public boolean hitTest(float touchX, float touchY, int left, int top, int right, int bottom, int frame,
			float x, float y) {
		SpriteSheet.Frame f = sheet.get(frame);
		if (f == null)
			return false;
		float frameLeft = x - f.hotX;
		float frameTop = y - f.hotY;
		return touchX - left <= frameLeft + f.width && touchX + right >= frameLeft
				&& touchY - top <= frameTop + f.height && touchY + bottom >= frameTop;
	}

	// ---------------------------------------------------------------- background textures

	/**
	 * Loads the image asset name into slot; it is drawn behind the frames, stretched over the
	 * screen. A missing or unreadable asset leaves the slot empty, with a warning.
	 */
	public void loadTexture(String name, int slot, int flags) {
		BufferedImage image = null;
		try (InputStream in = Engine.assets.open(name)) {
			image = ImageIO.read(in);
		} catch (IOException e) {
			// reported below
		}
		if (image == null)
			System.err.println("renderer: cannot load texture " + name);
		Texture old = textures.get(slot);
		textures.put(slot, new Texture(image, old == null ? 0 : old.offset));
	}

	/** Moves the texture in slot right by offset game pixels (left when negative). */
	public void setTextureOffset(int slot, int offset) {
		Texture t = textures.get(slot);
		if (t != null)
			textures.put(slot, new Texture(t.image, offset));
	}

	public void unloadTexture(int slot) {
		textures.remove(slot);
	}

	// ---------------------------------------------------------------- fades

	public void setTransitionListener(TransitionListener listener) {
		transitionListener = listener;
	}

	/**
	 * Starts a fade of the given length; the listener hears of its end. A fade out leaves the
	 * screen black until the next fade in. The stand-in fades the whole screen, whatever the slot.
	 */
	public void startFade(FadeType type, int slot, float seconds) {
		fade = type;
		fadeSeconds = seconds;
		fadeElapsed = 0;
		fadeReported = false;
		fadeAlpha = type == FadeType.FadeInFromBlack ? 1 : fadeAlpha;
	}

	// ---------------------------------------------------------------- drawing

	public void drawSprite(int frame, float x, float y, int layer) {
		add(frame, x, y, layer, 0, 0, 1, 1, 1, 1, 1, 1, 0, false, false);
	}

	public void drawFrame(int frame, float x, float y, int layer) {
		add(frame, x, y, layer, 0, 0, 1, 1, 1, 1, 1, 1, 0, false, false);
	}

	public void drawImage(int frame, float x, float y, int layer) {
		add(frame, x, y, layer, 0, 0, 1, 1, 1, 1, 1, 1, 0, false, false);
	}

	public void drawSpriteAt(int frame, float x, float y, int layer) {
		add(frame, x, y, layer, 0, 0, 1, 1, 1, 1, 1, 1, 0, false, false);
	}

	/** Draws frame tinted by r, g, b, a, scaled, rotated by degrees and flipped about its hot spot. */
	public void draw(int frame, float x, float y, int layer, float r, float g, float b, float a, float scaleX,
			float scaleY, float rotation, boolean flipH, boolean flipV) {
		add(frame, x, y, layer, 0, 0, r, g, b, a, scaleX, scaleY, rotation, flipH, flipV);
	}

	/** As draw, but scaled and rotated about the point pivotX, pivotY from the hot spot. */
	public void draw(int frame, float x, float y, int layer, int pivotX, int pivotY, float r, float g, float b,
			float a, float scaleX, float scaleY, float rotation, boolean flipH, boolean flipV) {
		add(frame, x, y, layer, pivotX, pivotY, r, g, b, a, scaleX, scaleY, rotation, flipH, flipV);
	}

	public void drawSpriteEx(int frame, float x, float y, int layer, float r, float g, float b, float a,
			float scaleX, float scaleY, float rotation, boolean flipH, boolean flipV) {
		add(frame, x, y, layer, 0, 0, r, g, b, a, scaleX, scaleY, rotation, flipH, flipV);
	}

	public void drawSpriteTransformed(int frame, float x, float y, int layer, float r, float g, float b,
			float a, float scaleX, float scaleY, float rotation, boolean flipH, boolean flipV) {
		add(frame, x, y, layer, 0, 0, r, g, b, a, scaleX, scaleY, rotation, flipH, flipV);
	}

	public void drawSpriteScaled(int frame, float x, float y, int layer, float r, float g, float b, float a,
			float scaleX, float scaleY, float rotation, boolean flipH, boolean flipV) {
		add(frame, x, y, layer, 0, 0, r, g, b, a, scaleX, scaleY, rotation, flipH, flipV);
	}

	public void drawImageTransformed(int frame, float x, float y, int layer, float r, float g, float b,
			float a, float scaleX, float scaleY, float rotation, boolean flipH, boolean flipV) {
		add(frame, x, y, layer, 0, 0, r, g, b, a, scaleX, scaleY, rotation, flipH, flipV);
	}

	private void add(int frame, float x, float y, int layer, float pivotX, float pivotY, float r, float g,
			float b, float a, float scaleX, float scaleY, float rotation, boolean flipH, boolean flipV) {
		SpriteSheet.Frame f = sheet.get(frame);
		if (f == null)
			return;
		Draw d = new Draw();
		d.frame = frame;
		d.x = x;
		d.y = y;
		d.layer = layer;
		d.pivotX = pivotX;
		d.pivotY = pivotY;
		d.r = r;
		d.g = g;
		d.b = b;
		d.a = a;
		d.scaleX = scaleX;
		d.scaleY = scaleY;
		d.rotation = rotation;
		d.flipH = flipH;
		d.flipV = flipV;
		Rectangle2D box = transform(d, f).createTransformedShape(
				new Rectangle2D.Float(0, 0, f.width, f.height)).getBounds2D();
		if (box.getMaxX() < marginLeft || box.getMinX() > gameWidth() + marginRight
				|| box.getMaxY() < marginTop || box.getMinY() > gameHeight() + marginBottom)
			return;
		drawing.add(d);
	}

	/** From the frame's own pixels (top left 0, 0) to the screen. */
	private static AffineTransform transform(Draw d, SpriteSheet.Frame f) {
		AffineTransform t = new AffineTransform();
		t.translate(d.x + d.pivotX, d.y + d.pivotY);
		t.rotate(Math.toRadians(d.rotation));
		t.scale(d.flipH ? -d.scaleX : d.scaleX, d.flipV ? -d.scaleY : d.scaleY);
		t.translate(-d.pivotX - f.hotX, -d.pivotY - f.hotY);
		return t;
	}

	/**
	 * Ends the frame (AppView calls it after the game drew): the fade advances by seconds, and the
	 * frame's draws, the textures and the fade become what the screen shows. Then the listener
	 * hears of a fade that has just finished.
	 */
	public void finishFrame(float seconds) {
		boolean finished = false;
		if (fade != null && !fadeReported) {
			fadeElapsed += seconds;
			float t = fadeSeconds <= 0 ? 1 : Math.min(1, fadeElapsed / fadeSeconds);
			fadeAlpha = fade == FadeType.FadeInFromBlack ? 1 - t : t;
			if (t >= 1) {
				fadeReported = true;
				finished = true;
			}
		}
		shown = drawing;
		drawing = new ArrayList<Draw>();
		shownTextures = new ArrayList<Texture>(textures.values());
		shownFade = fadeAlpha;
		if (finished && transitionListener != null) {
			if (fade == FadeType.FadeInFromBlack)
				transitionListener.onFadeInFinished();
			else
				transitionListener.onFadeOutFinished();
		}
	}

	// ---------------------------------------------------------------- what the screen shows

	/** True when frame was drawn in the frame the screen shows. */
	public boolean wasDrawn(int frame) {
		return lastPosition(frame) != null;
	}

	/** Where frame was last drawn in the frame the screen shows, {x, y} rounded, or null. */
	public int[] lastPosition(int frame) {
		for (int i = shown.size() - 1; i >= 0; i--) {
			Draw d = shown.get(i);
			if (d.frame == frame)
				return new int[] { Math.round(d.x), Math.round(d.y) };
		}
		return null;
	}

	/**
	 * Writes the screen to a PNG of the game size: the background textures by slot, the frames by
	 * layer (in the order drawn within a layer), then the fade as a black overlay.
	 */
	public void writePng(File file) throws IOException {
		int width = gameWidth();
		int height = gameHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, width, height);
		for (Texture t : shownTextures)
			if (t.image != null)
				g.drawImage(t.image, t.offset, 0, width, height, null);
		List<Draw> byLayer = new ArrayList<Draw>(shown);
		Collections.sort(byLayer, new Comparator<Draw>() {
			@Override
			public int compare(Draw a, Draw b) {
				return Integer.compare(a.layer, b.layer);
			}
		});
		AffineTransform screen = g.getTransform();
		for (Draw d : byLayer) {
			SpriteSheet.Frame f = sheet.get(d.frame);
			g.setTransform(screen);
			g.transform(transform(d, f));
			paint(g, d, f);
		}
		g.setTransform(screen);
		if (shownFade > 0) {
			g.setColor(new Color(0, 0, 0, clamp(shownFade)));
			g.fillRect(0, 0, width, height);
		}
		g.dispose();
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		if (!ImageIO.write(image, "png", file))
			throw new IOException("no PNG writer");
	}

	/**
	 * Paints the frame's box, a darker edge (opaque boxes of some size only) and its labels, in the
	 * frame's own pixels.
	 */
	private static void paint(Graphics2D g, Draw d, SpriteSheet.Frame f) {
		float alpha = clamp(((f.argb >>> 24) / 255F) * d.a);
		float red = clamp(((f.argb >> 16 & 255) / 255F) * d.r);
		float green = clamp(((f.argb >> 8 & 255) / 255F) * d.g);
		float blue = clamp(((f.argb & 255) / 255F) * d.b);
		g.setColor(new Color(red, green, blue, alpha));
		g.fill(new Rectangle2D.Float(0, 0, f.width, f.height));
		if (f.argb >>> 24 == 255 && f.width >= 8 && f.height >= 12) {
			g.setColor(new Color(red * 0.6F, green * 0.6F, blue * 0.6F, alpha));
			g.setStroke(new BasicStroke(1));
			g.draw(new Rectangle2D.Float(0.5F, 0.5F, f.width - 1, f.height - 1));
		}
		if (f.labels.length == 0)
			return;
		// dark words on light boxes, light words on dark or see-through ones
		float light = (0.3F * red + 0.59F * green + 0.11F * blue) * (f.argb >>> 24) / 255F;
		g.setColor(light > 0.5F ? new Color(0, 0, 0, alpha) : new Color(1, 1, 1, Math.max(alpha, clamp(d.a))));
		int n = f.labels.length;
		float cellWidth = (float) f.width / n;
		float rowY = n == 1 ? f.height / 2F : f.height - 20;
		int size = Math.max(6, Math.min(14, (n == 1 ? f.height : 40) - 4));
		for (int i = 0; i < n; i++) {
			String label = f.labels[i];
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, size);
			FontMetrics m = g.getFontMetrics(font);
			while (font.getSize() > 6 && m.stringWidth(label) > cellWidth - 4) {
				font = font.deriveFont((float) font.getSize() - 1);
				m = g.getFontMetrics(font);
			}
			g.setFont(font);
			float x = cellWidth * i + (cellWidth - m.stringWidth(label)) / 2;
			float y = rowY + (m.getAscent() - m.getDescent()) / 2F;
			g.drawString(label, x, y);
		}
	}

	private static float clamp(float v) {
		return v < 0 ? 0 : v > 1 ? 1 : v;
	}

	private static int gameWidth() {
		return Engine.viewport != null ? Engine.viewport.gameWidth : 320;
	}

	private static int gameHeight() {
		return Engine.viewport != null ? Engine.viewport.gameHeight : 480;
	}
}
