/*
 * Drives the game activity under Robolectric from text commands and prints what changes. start
 * resets every non-final static field, and the contents of static final arrays, to a snapshot
 * taken on first use, then builds a new activity. run parses one command and dispatches it, and
 * waitFor advances the main looper in 16 ms frames, calling report after each frame. drag and
 * touch turn game coordinates into view pixels from the current viewport. Once the game exits
 * through ExitTrap, exitStatus is set and later commands and frames are skipped until start clears
 * it.
 */
package com.game.JewelsStar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalretec.gbd.Engine;
import com.game.ExitTrap;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.TimerHud;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the game activity under Robolectric and plays it as a person would: commands of the start
 * command's input (wait, tap, drag, key back, pause, resume, show) drive it frame by frame, and
 * what a person would notice (scene changes, saves, store intents, the exit) is printed.
 */
public class GameDriver {
	/**
	 * Length of one frame in milliseconds; waitFor steps by it, so a wait of 20 ms runs two frames
	 * (at 0 and 16).
	 */
	private static final int FRAME_MS = 16;
	private final PrintStream out;
	private ActivityController<main> controller;
	private String lastScene;
	/**
	 * lastModified of the save file last reported; it starts at 0, so a save that already exists
	 * is reported on the first frame.
	 */
	private long lastSave;
	/**
	 * Status handed to ExitTrap when the game exits; null while the game runs, and while it is set
	 * run and waitFor do nothing.
	 */
	public Integer exitStatus;
	/** The intents the game started, store pages among them. */
	public final List<Intent> started = new ArrayList<Intent>();

	/** The static fields of the game and the stand-ins as a new process has them, taken once. */
	private static Map<Field, Object> fresh;

	public GameDriver(PrintStream out) {
		this.out = out;
		ExitTrap.install();
		start();
	}

	/**
	 * Ends the activity if one runs and starts it anew, as the launcher would after the process
	 * ended: Robolectric keeps the classes loaded from one test to the next, so their static
	 * fields are set back first.
	 */
	public void start() {
		// The old activity is ended through its lifecycle before the statics are reset and a new
		// one is built.
		if (controller != null)
			controller.pause().stop().destroy();
		freshProcess();
		controller = Robolectric.buildActivity(main.class).setup();
		// A previous exit no longer blocks commands, and a null lastScene makes the next report
		// print the scene.
		exitStatus = null;
		lastScene = null;
	}

	public main activity() {
		return controller.get();
	}

	/** Runs one command, then frames for ms milliseconds. */
	public void run(String line, int ms) throws Exception {
		run(line);
		waitFor(ms);
	}

	public void run(String line) throws Exception {
		// Words are split on runs of whitespace; a blank line gives one empty word, which is
		// skipped like a '#' comment, and every command is skipped once the game has exited.
		String[] w = line.trim().split("\\s+");
		if (w[0].isEmpty() || w[0].startsWith("#") || exitStatus != null)
			return;
		switch (w[0]) {
		case "wait":
			waitFor(Integer.parseInt(w[1]));
			break;
		case "tap":
			// A tap is a drag of zero length, so drag sends down and up at one point with no moves
			// and no rest.
			drag(num(w[1]), num(w[2]), num(w[1]), num(w[2]));
			break;
		case "drag":
			drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
			break;
		case "key":
			if (!w[1].equals("back"))
				throw new IllegalArgumentException("unknown key " + w[1]);
			// Down then up, as a key press delivers them, followed by one frame so the game acts
			// on it.
			activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			waitFor(FRAME_MS);
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			break;
		case "restart":
			start();
			break;
		case "show":
			out.println(status());
			// With a file name, the renderer's picture is also written there as PNG.
			if (w.length > 1) {
				Engine.spriteRenderer.writePng(new File(w[1]));
				out.println("screen: " + w[1]);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown command " + line);
		}
	}

	private static float num(String s) {
		return Float.parseFloat(s);
	}

	/** Runs the game's frames for ms milliseconds of game time. */
	public void waitFor(int ms) {
		// Game time comes in whole frames, so ms is rounded up to a multiple of FRAME_MS: 40 ms
		// runs frames at 0, 16 and 32, 48 ms in all. The loop stops early once the game exits.
		for (int t = 0; t < ms && exitStatus == null; t += FRAME_MS) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			} catch (ExitTrap e) {
				exitStatus = e.status;
			} catch (RuntimeException e) {
				if (!(e.getCause() instanceof ExitTrap))
					throw e;
				exitStatus = ((ExitTrap) e.getCause()).status;
			}
			// report also runs for the frame in which the game exited, so the exit is printed.
			report();
		}
	}

	private void report() {
		if (!scene().equals(lastScene)) {
			lastScene = scene();
			out.println("scene: " + lastScene);
		}
		File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "JewelsStar.ini");
		// A new modification time counts as a save; exists guards against the 0 that lastModified
		// gives for a missing file.
		if (save.lastModified() != lastSave && save.exists()) {
			lastSave = save.lastModified();
			out.println("save: " + save.getName() + " " + save.length() + " bytes");
		}
		Intent intent;
		// Drains every intent started since the last frame into started; add on a list always
		// returns true, so the loop ends only when the queue is empty.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started.add(intent))
			out.println("intent: " + intent.getAction() + " " + intent.getData());
		if (exitStatus != null)
			out.println("exit: " + exitStatus);
	}

	/**
	 * Presses at x1, y1 (game coordinates) and moves to x2, y2 by at most 10 a frame; a drag comes
	 * to rest for ten frames before it lets go, so that it does not fling.
	 */
	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		// Moves are at most 10 game units on the longer axis: from (0,0) to (25,5) gives ceil(2.5)
		// = 3 steps, at (8.33,1.67), (16.67,3.33) and (25,5), each followed by a frame inside
		// touch.
		int steps = (int) Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10);
		for (int i = 1; i <= steps; i++)
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		// Only a real drag rests before release; a tap lets go at once.
		if (steps > 0)
			waitFor(10 * FRAME_MS);
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		waitFor(FRAME_MS);
	}

	private void touch(long down, int action, float gx, float gy) {
		// The game maps view pixels to game coordinates; the inverse of that line gives the pixel.
		float x0 = Engine.viewport.toGameX(0), x1 = Engine.viewport.toGameX(1000);
		float y0 = Engine.viewport.toGameY(0), y1 = Engine.viewport.toGameY(1000);
		// Sampling the mapping at pixels 0 and 1000 and inverting it: if game x runs 0 to 320 over
		// those pixels, game x 160 becomes pixel 160 * 1000 / 320 = 500.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				(gx - x0) * 1000 / (x1 - x0), (gy - y0) * 1000 / (y1 - y0), 0);
		activity().dispatchTouchEvent(e);
		// The event is recycled after dispatch, and one frame runs so the game sees it.
		e.recycle();
		waitFor(FRAME_MS);
	}

	public String status() {
		// Level is shown from 1 while levelIndex counts from 0; score adds banked and pending
		// points; time left is read by reflection from TimerHud in milliseconds and shown in whole
		// seconds, rounded down.
		return "status: scene " + scene() + ", status " + GameState.status + ", mode "
				+ GameState.mode + ", world " + GameState.world + ", level " + (GameState.levelIndex + 1)
				+ ", score " + (GameState.scoreBanked + GameState.scorePending) + ", time left "
				+ read(TimerHud.class, "remainingTime") / 1000 + " s";
	}

	/** The simple name of the scene that takes the frames and the input now. */
	public String scene() {
		// Reads the private field current of the object in GameApp.screen; null is reported as
		// none.
		Object current = field(GameApp.screen.getClass(), "current", GameApp.screen);
		return current == null ? "none" : current.getClass().getSimpleName();
	}

	private static void freshProcess() {
		try {
			// The first call takes the snapshot; every later call restores from it.
			if (fresh == null) {
				fresh = new HashMap<Field, Object>();
				// main.class sits in com/game/JewelsStar, so four parents up is the classes root;
				// every class file under it is loaded and initialised.
				File root = new File(main.class.getResource("main.class").toURI()).getParentFile()
						.getParentFile().getParentFile().getParentFile();
				for (Class<?> c : classes(root, root))
					for (Field f : c.getDeclaredFields())
						if (Modifier.isStatic(f.getModifiers()) && !(Modifier.isFinal(f.getModifiers())
								&& !f.getType().isArray())) {
							f.setAccessible(true);
							// Arrays are deep-copied so later play cannot change the snapshot.
							fresh.put(f, copy(f.get(null)));
						}
			} else {
				for (Map.Entry<Field, Object> e : fresh.entrySet()) {
					// Each restore takes a new copy, so the snapshot stays untouched for the next
					// start.
					Object value = copy(e.getValue());
					// A final array field cannot be reassigned, so the snapshot's elements are
					// copied into the existing array, with the length taken from the snapshot.
					if (Modifier.isFinal(e.getKey().getModifiers()))
						System.arraycopy(value, 0, e.getKey().get(null), 0, Array.getLength(value));
					else
						e.getKey().set(null, value);
				}
			}
		} catch (ReflectiveOperationException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Walks dir recursively and turns each .class path relative to root into a class name, e.g.
	 * com/game/X.class to com.game.X by dropping the six characters of .class, loading it through
	 * main's class loader.
	 */
	private static List<Class<?>> classes(File root, File dir) throws ClassNotFoundException {
		List<Class<?>> found = new ArrayList<Class<?>>();
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				found.addAll(classes(root, f));
			} else if (f.getName().endsWith(".class")) {
				String path = root.toURI().relativize(f.toURI()).getPath();
				found.add(Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), true,
						main.class.getClassLoader()));
			}
		}
		return found;
	}

	private static Object copy(Object value) {
		// Null and non-arrays are shared as they are; arrays of any depth are copied element by
		// element.
		if (value == null || !value.getClass().isArray())
			return value;
		int n = Array.getLength(value);
		Object c = Array.newInstance(value.getClass().getComponentType(), n);
		for (int i = 0; i < n; i++)
			Array.set(c, i, copy(Array.get(value, i)));
		return c;
	}

	static long read(Class<?> owner, String name) {
		// Only for numeric fields; the value is widened to long, and a missing field fails with
		// IllegalStateException.
		return ((Number) field(owner, name, null)).longValue();
	}

	/**
	 * Reads a field declared on owner itself, private ones included, from of, or the static field
	 * when of is null; inherited fields are not found.
	 */
	static Object field(Class<?> owner, String name, Object of) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
