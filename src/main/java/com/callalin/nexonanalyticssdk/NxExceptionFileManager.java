/*
 * Persists serialized exception records in a text file under the app's files directory and reads
 * them back as a list of maps. writeFile appends each message followed by a newline, putting a
 * comma first when the file already has content, so the file holds comma-separated JSON objects.
 * readFile wraps the whole text in brackets and parses it with Gson as a JSON array. deleteFile
 * removes the file.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NxExceptionFileManager {
	private Context mContext = null;
	public static final String EXCEPTION_FILE_NAME = "nexonanalytics_exception.txt";
	private static final String PACKAGE_NAME = "/analytics_subdata";

	private NxExceptionFileManager() {
	}

	public NxExceptionFileManager(Context context) {
		this.mContext = context;
	}

	public void writeFile(String logMessage) {
		File parent = new File(mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME);
		if (!parent.exists()) {
			NxLogcat.d("Save Dir is not exist!!");
			// mkdir creates only this one subdirectory, and its result is not checked; if it
			// fails, opening the writer throws, which is caught and logged below.
			parent.mkdir();
		}

		String filePath = parent + "/" + EXCEPTION_FILE_NAME;
		File exceptionFile = new File(filePath);
		boolean appendPair = false;

		// Example: the first write leaves "{a}\n" and the second appends ",{b}\n". readFile then
		// turns this into "[{a}\n,{b}\n]", a valid JSON array.
		if (exceptionFile.exists() && exceptionFile.length() > 0) {
			appendPair = true;
		}

		BufferedWriter writer = null;
		try {
			// 기존 파일에 이어쓰기
			writer = new BufferedWriter(new FileWriter(exceptionFile, true));

			if (appendPair) {
				writer.append(",");
			}
			writer.append(logMessage);
			writer.newLine();
		} catch (Exception e) {
			NxLogcat.e("Write File, " + e.toString());

		} finally {
			if (writer != null) {
				NxUtils.close(writer);
			}
		}
	}

	/**
	 * Returns null when the file is missing or reading or parsing fails. An existing empty file
	 * parses as "[]" and gives an empty list.
	 */
	public List<Map<String, Object>> readFile() {
		List<Map<String, Object>> list = null;
		File readFile = new File(mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + EXCEPTION_FILE_NAME);
		if (!readFile.exists()) {
			NxLogcat.d("file not exists!");
			return list;
		}
		// The buffer is sized from the file length in characters; multi-byte content reads fewer
		// chars than this, so only the chars actually read are used.
		char[] bytebuffer = new char[(int) readFile.length()];
		FileReader reader = null;
		try {
			reader = new FileReader(readFile);
			// 파일의 길이 만큼 reader에서 읽어온다.
			if (reader != null) {
				int total = 0;
				int n;
				// Keeps reading until the buffer is full or read returns end of stream, since a
				// single read may return fewer chars than requested.
				while (total < bytebuffer.length
						&& (n = reader.read(bytebuffer, total, bytebuffer.length - total)) > 0) {
					total += n;
				}
				String jsonString = '[' + new String(bytebuffer, 0, total) + ']';
				Gson gson = new Gson();
				list = gson.fromJson(jsonString, new TypeToken<List<Map<String, Object>>>() {
				}.getType());
			}

		} catch (Exception e) {
			NxLogcat.e("Read File, " + e.toString());
			list = null;

		} finally {
			if (reader != null) {
				NxUtils.close(reader);
			}
		}

		return list;
	}

	public boolean deleteFile() {
		File deleteFile = new File(mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + EXCEPTION_FILE_NAME);
		return deleteFile.delete();
	}

}
