/*
 * Runs a BaseTask over HttpURLConnection on a new background thread for each call, and hands the
 * outcome back on the main thread. performRequest picks the verb, copies headers, writes an upload
 * file or a body, and fails on any status outside 200 to 299. task.parseRequestRes turns the bytes
 * into a Response. The task then gets exactly one of deliverResponse or deliverError.
 */
package com.elrotix.mcsandroid.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 执行BaseTask: 在子线程中访问服务器, 有上传路径时以multipart/form-data上传该文件,
 * 结果在主线程交给task的deliverResponse, 出错时交给task的错误listener
 */
public class Request {
    /**
     * Indexed directly by the method constant, so each BaseTask.Method value used must equal its
     * verb's position here, e.g. POST at index 1.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private static final String LINE_END = "\r\n";

    private static Request sInstance = new Request();

    public static Request getInstance() {
        return sInstance;
    }

    public <T> void postTask(final BaseTask<T> task) {
        // Bound to the main looper explicitly, so delivery reaches the main thread whichever
        // thread called postTask.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    response = task.parseRequestRes(performRequest(task));
                } catch (IOException e) {
                    // The IOException is wrapped with its toString text, so the task only ever
                    // receives HttpException.
                    response = Response.error(new HttpException(e.toString()));
                } catch (HttpException e) {
                    response = Response.error(e);
                }

                final Response<T> result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.error == null) {
                            task.deliverResponse(result.result);
                        } else {
                            task.deliverError(result.error);
                        }
                    }
                });
            }
        }).start();
    }

    private NetworkResponse performRequest(BaseTask<?> task) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getURL()).openConnection();
        try {
            String sPath = task.getUploadPath();
            byte[] body = task.getBody();
            int iMethod = task.getMethod();
            if (iMethod == BaseTask.Method.DEPRECATED_GET_OR_POST) {
                // The legacy method becomes POST when there is something to send, an upload path
                // or a body, and GET otherwise.
                iMethod = (sPath != null || body != null) ? BaseTask.Method.POST : BaseTask.Method.GET;
            }
            connection.setRequestMethod(METHODS[iMethod]);
            for (Map.Entry<String, String> entry : task.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            connection.setConnectTimeout(5 * 1000);

            // An upload path wins: when both are set, the body is not sent.
            if (sPath != null) {
                uploadFile(connection, task.getBodyContentType(), new File(sPath));
            } else if (body != null) {
                connection.setRequestProperty("Content-Type", task.getBodyContentType());
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int iCode = connection.getResponseCode();
            // For example, a 404 throws "request err 404 Not Found", which postTask delivers as an
            // error; the body of such a reply is not read.
            if (iCode < 200 || iCode >= 300) {
                throw new HttpException("request err " + iCode + " " + connection.getResponseMessage());
            }
            return new NetworkResponse(iCode, readAll(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    /****
     * 文件作为一个form-data部分上传, 边界标识由本次请求生成*/
    private void uploadFile(HttpURLConnection connection, String sContentType, File file) throws IOException {
        String sBoundary = UUID.randomUUID().toString();
        // If the task returns multipart/form-data, the header becomes "multipart/form-data;
        // boundary=<random uuid>".
        connection.setRequestProperty("Content-Type", sContentType + "; boundary=" + sBoundary);
        connection.setDoOutput(true);

        InputStream in = new FileInputStream(file);
        OutputStream out = connection.getOutputStream();
        try {
            // A single part named "file" with the file's own name, e.g. filename="clip.mp4",
            // followed by the raw bytes and the closing "--boundary--" line.
            String sHead = "--" + sBoundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
            out.write(sHead.getBytes("UTF-8"));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.write((LINE_END + "--" + sBoundary + "--" + LINE_END).getBytes("UTF-8"));
        } finally {
            in.close();
            out.close();
        }
        Log.d("Request", "upload " + file.getPath());
    }

    /**
     * Copies in 1 KB chunks until end of stream, then closes it; the whole body is held in memory.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        in.close();
        return bout.toByteArray();
    }
}
