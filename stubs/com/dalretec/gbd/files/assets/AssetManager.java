/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.files.assets;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's assets (src/main/assets) through Android's asset manager.
 */
public class AssetManager {
	private final android.content.res.AssetManager assets;

	public AssetManager(android.content.res.AssetManager assets) {
		this.assets = assets;
	}

	/** Opens the asset at path, relative to the assets folder. */
	public InputStream open(String path) throws IOException {
		return assets.open(path);
	}
}
