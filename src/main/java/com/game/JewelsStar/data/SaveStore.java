/*
 * Reads and writes a save file in a folder on external storage through static state, so the whole
 * app shares one reader and one writer. init must run first: it records the context, sets
 * available only when external storage is mounted, builds saveDir and creates the folder. canLoad
 * and canSave open the file and return false when storage is unmounted or opening fails; on
 * success the caller moves the bytes and then closes.
 */
package com.game.JewelsStar.data;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveStore {
	
	static public String internalRoot;
	static public String externalRoot;
	static public String saveDir;
	static private Context context;
	static private DataInputStream reader;
	static private DataOutputStream writer;
	static public boolean available = false;

	static public void init(Context c, String folder) {
		context = c;

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
		    available = true;
		} else {
		    available = false;
		}
		
		if (available)
		{
			externalRoot = Environment.getExternalStorageDirectory().getPath();
			saveDir = externalRoot + "//" + folder;
			File root = new File(saveDir);
			if (!root.exists())
			{
				root.mkdirs();
			}
		}
		
		internalRoot = context.getFilesDir().getPath();
	
		// Clearing both streams makes the close methods, which skip null, do nothing until a file
		// is opened.
		reader = null;
		writer = null;
	}

	static public void closeReader() {
		if (reader != null)
		{
			try
			{
				reader.close();
				reader = null;
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	static public void readBytes(byte[] buffer) {
		try {
			reader.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean  canLoad(String rawFilename) {
		if (!available)
			return false;
		
		return openRead( saveDir + "//" + rawFilename);
	}
	
	static public void closeWriter() {
		if (writer != null)
		{
			try
			{
				writer.flush();
				writer.close();
				writer = null;
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void writeBytes(byte[] buffer) {
		try {
			writer.write(buffer);
			// Each write is flushed at once, so the bytes leave the buffer before closeWriter
			// runs.
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean canSave(String rawFilename) {
		if (!available)
			return false;
		
		return openWrite( saveDir + "//" + rawFilename);
	}
	
	
	private static boolean openRead(String filename) {
		boolean success = false;
		
		try {
			File root = new File(filename);
			FileInputStream in = new FileInputStream(root);
			reader = new DataInputStream(new BufferedInputStream(in));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}

	private static boolean openWrite(String filename) {
		boolean success = false;

		try {
			File root = new File(filename);
			// A FileOutputStream opened without append replaces any earlier contents of the file.
			FileOutputStream out = new FileOutputStream(root);
			BufferedOutputStream buffer = new BufferedOutputStream(out);
			writer = new DataOutputStream(buffer);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
