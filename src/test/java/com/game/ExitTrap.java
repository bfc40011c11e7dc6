/*
 * Installs a security manager that allows every permission but throws ExitTrap, carrying the
 * status, when an exit is reached from a method named exitApp. install must run before the game's
 * code can exit.
 */
package com.game;

import java.security.Permission;

/**
 * Turns the game's process exit (AppHost.exitApp) into an exception, so that a run can go on
 * after it. It stands outside the game's packages: Robolectric rewrites those, and a rewritten
 * permission check would call itself while loading its own call sites.
 */
public class ExitTrap extends SecurityException {
	public final int status;

	ExitTrap(int status) {
		super("exit " + status);
		this.status = status;
	}

	@SuppressWarnings("removal")
	public static void install() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Only the game's own exit is trapped; the test runner's exit at the end goes through.
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getMethodName().equals("exitApp"))
						throw new ExitTrap(status);
			}
		});
	}
}
