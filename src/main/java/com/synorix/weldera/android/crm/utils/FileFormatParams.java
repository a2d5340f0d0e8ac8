package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.os.Environment;

import com.synorix.weldera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 附件文件：文件类型图标、缓存文件名，以及下载内容写到 SD 卡的 welderaFile 文件夹。
 */
public class FileFormatParams {

	/** the folder under external storage that keeps downloaded attachments */
	public static final String FOLDER = "welderaFile";

	/** A name usable as a file name: characters a file name cannot hold become "_". */
	public static String getFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** The icon of a file type, by its extension ("pdf", "docx" …); other types get the plain one. */
	public static int getFileImage(String type) {
		String ext = type.toLowerCase(Locale.ROOT);
		if (ext.equals("doc") || ext.equals("docx")) {
			return R.drawable.word;
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			return R.drawable.xls;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return R.drawable.ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.pdf;
		} else if (ext.equals("txt")) {
			return R.drawable.txt;
		} else if (ext.equals("zip")) {
			return R.drawable.zip;
		} else if (ext.equals("rar")) {
			return R.drawable.rar;
		}
		return R.drawable.def;
	}

	public static boolean fileIsExists(String path) {
		return new File(path).isFile();
	}

	/**
	 * Writes the bytes to welderaFile/name on external storage; returns the file, or null when it
	 * could not be written.
	 */
	public static File getFileFromBytes(byte[] bytes, String name, Context context) {
		File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		File file = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
