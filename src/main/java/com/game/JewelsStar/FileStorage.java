/*
 * Reads and writes whole byte arrays to files in the app's private storage through buffered Data
 * streams. A caller opens with openRead or openWrite, moves bytes with readBytes or writeBytes,
 * then calls the matching close method, which also zeroes that side's counter. I/O errors are
 * printed and swallowed, so the only sign of failure a caller gets is the boolean from the open
 * methods.
 */
package com.game.JewelsStar;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

	/**
	 * Static, so every FileStorage instance shares one reader, while each instance has its own
	 * writer.
	 */
	public static DataInputStream reader = null;
	File file = null;
	public int available = 0;

	public DataOutputStream writer = null;
	public int written = 0;

    public void closeReader() {
		available = 0;
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void readBytes(byte[] buffer) {
		try {
			reader.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean openRead(Context context, String filename) {
        boolean result = true;

		try {
			FileInputStream in = context.openFileInput(filename);
			reader = new DataInputStream(new BufferedInputStream(in));

			// available() is the stream's estimate of how many bytes can be read without blocking.
			available = reader.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
            result = false;
		} catch (IOException e) {
			// An IOException from available() does not count as failure: the stream is already
			// open, so result stays true.
			e.printStackTrace();
		}
        
        return result;
	}

	public void closeWriter() {
		written = 0;
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeBytes(byte[] buffer) {
		try {
			writer.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean openWrite(Context context, String filename) {
        boolean result = true;

		try {
			FileOutputStream out = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			BufferedOutputStream buffer = new BufferedOutputStream(out);
			writer = new DataOutputStream(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
            result = false;
		}
        
        return result;
	}
}
