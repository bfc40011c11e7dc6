/*
 * Runs the whole game under Robolectric as a test and feeds it one driver command a line. The
 * lines come from the file named by play.input, or from standard input when that property is unset
 * or empty. Reading stops at the end of input or once the driver records an exit status.
 */
package com.game.JewelsStar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command: runs the game and reads commands, one a line, from the file named by the
 * property play.input, or from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.game.JewelsStar", "com.dalretec.gbd", "com.MoreGames" })
public class Play {
	@Test
	public void play() throws Exception {
		String file = System.getProperty("play.input", "");
		GameDriver game = new GameDriver(System.out);
		// The try block closes the reader, and with it the file, or standard input when that is
		// the source.
		try (BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in)
				: new FileReader(file))) {
			String line;
			// Once exitStatus is set, for instance 0 after back on the title, the remaining lines
			// are left unread.
			while ((line = in.readLine()) != null && game.exitStatus == null)
				game.run(line);
		}
	}
}
