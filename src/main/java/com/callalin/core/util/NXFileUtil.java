package com.callalin.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 파일 관련 유틸
 */
public class NXFileUtil {
    @SuppressWarnings("resource")
	private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = inputStream.read (buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
	
	/**
	 * 파일 복사
	 * 
	 * @param srcFile 원본 파일
	 * @param destFile 결과 파일
	 * @return 성공 여부
	 */
	public static boolean copyFile (File srcFile, File destFile) {
        // Returns false if the source cannot be opened or closing it fails; copy errors come back
        // through copyToFile's result.
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                return copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
	}	

	/**
	 * The file behind a URI: a file URI names it directly; any other URI's content is copied into
	 * the cache directory under its display name.
	 *
	 * @throws IOException when the content cannot be opened or copied
	 */
	public static File uriToFile(Context context, Uri uri) throws IOException {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}

		String name = uri.getLastPathSegment();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
			cursor.close();
		}

		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no content for " + uri);
		}
		File file = new File(context.getCacheDir(), new File(name).getName());
		try {
			if (!copyToFile(in, file)) {
				throw new IOException("copy failed for " + uri);
			}
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * The file's bytes as Base64 text without line breaks, or null when it cannot be read.
	 */
	public static String fileToString(File file) {
		if (file == null) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] bytes = new byte[(int) file.length()];
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
