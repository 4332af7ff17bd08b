package com.callalin.pub.bar;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs one HTTP download into filePath, appending to whatever the file already holds unless the
 * server answers the whole body, and reports the outcome through the listener exactly once per run.
 */
public class ResumableDownloader implements Runnable {

    enum DownloadStatus {
        STATUS_INIT(100),
        STATUS_STARTED(101),
        STATUS_PROGRESS(102),
        STATUS_COMPLETED(103),
        STATUS_CANCELED(104),
        STATUS_FAILED(105);
        /**
         * The int passed to each constant is not stored, so only the constant identity matters.
         */
        DownloadStatus(int value){
        }
    }

    private String filePath;
    private URL url;
    private DownloadListener listener;
    private long downloadedBytes;
    private DownloadStatus status;

    ResumableDownloader(String filePath, String urlStr, DownloadListener listener){
        this.filePath = filePath;
        try {
            // Every path segment is URL-encoded, a space as %20; the scheme and the host:port
            // segments are left alone.
            String[] splitStr = urlStr.split("/");
            for (int i = 3; i < splitStr.length; i++) {
                splitStr[i] = URLEncoder.encode(splitStr[i], "UTF-8").replace("+", "%20");
            }
            String encodeUrl = TextUtils.join("/",splitStr);
            // On a malformed URL or encoding failure url stays null, and run() then fails on
            // openConnection into the generic error path.
            url = new URL(encodeUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.listener = listener;
        status = DownloadStatus.STATUS_INIT;
    }

    /**
     * Only flips the status; the read loop in run() checks it after each read, so cancellation
     * takes effect at the next buffer.
     */
    void cancel(){
        status = DownloadStatus.STATUS_CANCELED;
    }

    boolean isCanceled(){
        return (status == DownloadStatus.STATUS_CANCELED);
    }

    boolean isActive(){
        return (status == DownloadStatus.STATUS_PROGRESS || status == DownloadStatus.STATUS_STARTED);
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is = null;

        status = DownloadStatus.STATUS_STARTED;

        try{
            File resumedFile = new File(filePath);

            raf = new RandomAccessFile(filePath, "rw");
            // Positioning at the end makes every write append, so a partially downloaded file is
            // extended rather than overwritten.
            raf.seek(raf.length());

            conn = (HttpURLConnection) url.openConnection();

            if (resumedFile.exists()) {
                //If file exists, try to resume download the file
                long downloadedFileLength = raf.length();
                conn.setRequestProperty("Accept-Ranges", "bytes");
                // Asks the server for the bytes from the current file length onward; a 200 reply
                // instead of 206 makes the file start over from empty.
                conn.setRequestProperty("Range", "bytes=" + downloadedFileLength + "-");


            }

            conn.setReadTimeout( 30 * 1000 );
            conn.connect();

            // 416 means the requested start is at or past the end, which is treated as already
            // complete with zero new bytes.
            if(conn.getResponseCode() == 416) { //Range Not Satisfiable
                listener.onComplete(filePath, 0L);
                return;
            } else if(conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                listener.onError(null, 80005, "The response from the HTTP URL connection is abnormal.");
                return;
            } else {
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    raf.setLength(0);
                }
                status = DownloadStatus.STATUS_PROGRESS;
            }

            is = conn.getInputStream();
            byte[] buffer = new byte[16*1024];
            // The progress count starts from the bytes already on disk, so onFail and onComplete
            // report the total file length, not just this session.
            downloadedBytes = raf.length();

            // getContentLength returns -1 when unknown or above INT_MAX; for a new file that makes
            // the sum negative or zero and the download is refused.
            if(downloadedBytes + conn.getContentLength() > 0) {
                int read = 0;

                try {
                    // The status check comes after the read, so one extra buffer may be read but
                    // is not written once canceled.
                    while ((read = is.read(buffer)) != -1 && status == DownloadStatus.STATUS_PROGRESS) {
                        downloadedBytes += read;
                        // onProgress receives only the bytes of this chunk, not the running total.
                        listener.onProgress(read);

                        raf.write(buffer, 0, read);

                    }
                } catch (SocketTimeoutException e) {
                    PatchLogger.error(filePath + " is timed out");
                    // A timeout or truncated stream reports a fail with the bytes kept so far.
                    listener.onFail(filePath, downloadedBytes);
                    return;
                } catch (ProtocolException e) {
                   PatchLogger.error(filePath + " is unexpected end of stream");
                   listener.onFail(filePath, downloadedBytes);
                   return;
               }
            } else {
                //Ignore download if content-length overflows INT_MAX
                listener.onError(null, 80118, "The file size is too large to download. The file size can not exceed INT_MAX Byte.");
                return;
            }

            if(status == DownloadStatus.STATUS_CANCELED) {
                listener.onError(filePath, 0, null);
                return;
            } else {
                status = DownloadStatus.STATUS_COMPLETED;
                listener.onComplete(filePath, downloadedBytes);
            }

        } catch (IOException e) {
            // Connection or hostname failures are reported as a retryable fail; any other I/O
            // error becomes error 80099. A null message counts as any other I/O error.
            String errorMessage = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
            if(errorMessage.contains("connect") || errorMessage.contains("hostname")) {
                listener.onFail(filePath, downloadedBytes);
            } else {
                e.printStackTrace();
                listener.onError(null, 80099, "Unknown Error.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(null, 80099, "Unknown Error.");
        } finally {
            try {
                // Streams are closed quietly; a close failure is ignored so the connection is
                // still disconnected.
                if (raf != null)
                    raf.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }
}
