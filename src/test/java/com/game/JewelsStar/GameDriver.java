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
import java.lang.reflect.Field;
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
	private static final int FRAME_MS = 16;
	private final PrintStream out;
	private ActivityController<main> controller;
	private String lastScene;
	private long lastSave;
	public Integer exitStatus;

	public GameDriver(PrintStream out) {
		this.out = out;
		ExitTrap.install();
		start();
	}

	/** Starts the activity anew, as the launcher would after the process ended. */
	public void start() {
		controller = Robolectric.buildActivity(main.class).setup();
		exitStatus = null;
		lastScene = null;
	}

	public main activity() {
		return controller.get();
	}

	/** Ends the activity and starts it again. */
	public void restart() {
		controller.pause().stop().destroy();
		start();
	}

	public void run(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		if (w[0].isEmpty() || w[0].startsWith("#") || exitStatus != null)
			return;
		switch (w[0]) {
		case "wait":
			waitFor(Integer.parseInt(w[1]));
			break;
		case "tap":
			drag(num(w[1]), num(w[2]), num(w[1]), num(w[2]));
			break;
		case "drag":
			drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
			break;
		case "key":
			if (!w[1].equals("back"))
				throw new IllegalArgumentException("unknown key " + w[1]);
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
		case "show":
			out.println(status());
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
			report();
		}
	}

	private void report() {
		if (!scene().equals(lastScene)) {
			lastScene = scene();
			out.println("scene: " + lastScene);
		}
		File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "JewelsStar.ini");
		if (save.lastModified() != lastSave && save.exists()) {
			lastSave = save.lastModified();
			out.println("save: " + save.getName() + " " + save.length() + " bytes");
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			out.println("intent: " + intent.getAction() + " " + intent.getData());
		if (exitStatus != null)
			out.println("exit: " + exitStatus);
	}

	/** Presses at x1, y1 (game coordinates), moves to x2, y2 over a few frames and lets go. */
	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		int steps = (x1 == x2 && y1 == y2) ? 0 : 8;
		for (int i = 1; i <= steps; i++)
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		waitFor(FRAME_MS);
	}

	private void touch(long down, int action, float gx, float gy) {
		// The game maps view pixels to game coordinates; the inverse of that line gives the pixel.
		float x0 = Engine.viewport.toGameX(0), x1 = Engine.viewport.toGameX(1000);
		float y0 = Engine.viewport.toGameY(0), y1 = Engine.viewport.toGameY(1000);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				(gx - x0) * 1000 / (x1 - x0), (gy - y0) * 1000 / (y1 - y0), 0);
		activity().dispatchTouchEvent(e);
		e.recycle();
		waitFor(FRAME_MS);
	}

	public String status() {
		return "status: scene " + scene() + ", status " + GameState.status + ", mode "
				+ GameState.mode + ", world " + GameState.world + ", level " + (GameState.levelIndex + 1)
				+ ", score " + (GameState.scoreBanked + GameState.scorePending) + ", time left "
				+ read(TimerHud.class, "remainingTime") / 1000 + " s";
	}

	/** The simple name of the scene that takes the frames and the input now. */
	public String scene() {
		Object current = field(GameApp.screen.getClass(), "current", GameApp.screen);
		return current == null ? "none" : current.getClass().getSimpleName();
	}

	static long read(Class<?> owner, String name) {
		return ((Number) field(owner, name, null)).longValue();
	}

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
