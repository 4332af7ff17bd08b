package com.callalin.core.util;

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
}
