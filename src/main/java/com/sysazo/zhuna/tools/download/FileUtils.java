/*
 * Creates, writes and reads files under two static base paths: SDPATH, the external storage root,
 * and SYSTEMPATH, a fixed data directory path. Each method prefixes its name argument with one of
 * these, so names are relative and directory arguments need a trailing slash. SDPATH is assigned
 * only by the constructor while external storage is mounted, so the SD methods depend on a
 * FileUtils having been built first. The write and read methods swallow exceptions and return
 * whatever they reached, such as a partly written file or an empty string.
 */
package com.sysazo.zhuna.tools.download;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Static, so it is shared by every instance and by other classes; each constructor call writes
	 * it.
	 */
	public static String SDPATH;

	public static String SYSTEMPATH = "/data/data/com.sysazo.zhuna/";

	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtils() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDPATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/";
		}
		// Restores SYSTEMPATH to its initial value, since the field is public and not final.
		SYSTEMPATH = "/data/data/com.sysazo.zhuna/";
	}

	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile returns false without error when the file already exists, so an existing
		// file is reused.
		file.createNewFile();
		return file;
	}

	public File creatSystemFile(String fileName) throws IOException {
		File file = new File(SYSTEMPATH + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	public File creatSystemDir(String dirName) {
		File dir = new File(SYSTEMPATH + dirName);
		// mkdir creates only the last directory level. The parent must already exist, and an
		// existing directory is left as it is.
		dir.mkdir();
		return dir;
	}

	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	public boolean isSDFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	public boolean isSystemFileExist(String fileName) {
		File file = new File(SYSTEMPATH + fileName);
		return file.exists();
	}

	/**
	 * Creates the directory path, then the file path + fileName inside it, and copies input in
	 * 800-byte chunks. On any failure the exception is dropped and the file is returned, which may
	 * be partly written or null.
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[800];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {

		} finally {
			try {
				output.close();
			} catch (Exception e) {

			}
		}
		return file;
	}

	/**
	 * Does the same copy as write2SDFromInput but under SYSTEMPATH with 1 KB chunks.
	 * creatSystemFile keeps an existing file, and the new FileOutputStream then truncates it.
	 */
	public File write2SystemFromInput(String path, String filename,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSystemDir(path);
			file = creatSystemFile(path + filename);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {

		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {

			}
		}
		return file;
	}

	/**
	 * Opens the file in append mode, so repeated calls add the string's bytes, encoded with the
	 * platform default charset, to the end. content must be a String; otherwise the cast fails and
	 * the exception is swallowed.
	 */
	public File write2System(String filename, Object content) {
		File file = null;
		OutputStream output = null;
		try {
			file = new File(SYSTEMPATH + filename);
			output = new FileOutputStream(file, true);
			output.write(((String) content).getBytes());
			output.flush();
		} catch (Exception e) {

		} finally {
			try {
				output.close();
			} catch (Exception e) {

			}
		}
		return file;
	}

	/**
	 * Unlike write2System, this replaces the file's contents, creating the file first if needed.
	 */
	public File writeSystem(String filename, Object content) {
		File file = null;
		OutputStream output = null;
		try {
			creatSystemFile(filename);
			file = new File(SYSTEMPATH + filename);
			output = new FileOutputStream(file);
			output.write(((String) content).getBytes());
			output.flush();
		} catch (Exception e) {

		} finally {
			try {
				output.close();
			} catch (Exception e) {

			}
		}
		return file;
	}

	/**
	 * Decodes the file as UTF-8 one character at a time. A missing or unreadable file yields an
	 * empty string, and any text read before a failure is kept.
	 */
	public String readSystemFile(String filename) {
		String result = "";
		InputStream inputStream = null;
		InputStreamReader isr = null;
		try {
			File file = new File(SYSTEMPATH + filename);
			inputStream = new FileInputStream(file);
			isr = new InputStreamReader(inputStream, "utf-8");
			int ch = 0;
			while ((ch = isr.read()) != -1) {
				result += (char) ch;
			}
		} catch (Exception e) {
		} finally {
			try {
				isr.close();
				inputStream.close();
			} catch (Exception e) {

			}
		}
		return result;
	}
}
