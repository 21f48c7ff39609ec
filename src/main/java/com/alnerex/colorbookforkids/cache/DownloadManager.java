/*
 * Downloads a file from a URL into the app's internal files directory, named after the URL's last
 * path segment, unless a file of that name is already there. The request runs asynchronously
 * through Retrofit. A successful response hands its streamed body to a background task that copies
 * it to disk, and failures are only logged.
 */
package com.alnerex.colorbookforkids.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnerex.colorbookforkids.apis.ColorBookAPI;
import com.alnerex.colorbookforkids.apis.RetrofitClientInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getCanonicalName();

    /**
     * Retrofit service built from the shared client; its streaming call downloads by full URL.
     */
    ColorBookAPI downloadService;

    public DownloadManager(){
        downloadService = RetrofitClientInstance.getRetrofitInstance().create(ColorBookAPI.class);
    }

    public void downloadFile(final Context ctx, final String url) {

        // Everything after the last slash becomes the file name, so .../img/cat.png is saved as
        // cat.png, and URLs with the same last segment share one file.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);

        //check if already exists
        File imgFile = new  File(ctx.getFilesDir(), fileName);
        // A file already on disk is never downloaded again, whatever its content.
        if(imgFile.exists()) {
            return;
        }


        Call<ResponseBody> call = downloadService.downloadFileWithDynamicUrlSync(url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Responses outside the 2xx range are logged and nothing is written.
                if (response.isSuccessful()) {
                    Log.d(TAG, "server contacted and has file");

                    // The body is streamed rather than buffered, so reading it happens here on a
                    // background thread instead of in this callback.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean writtenToDisk = writeResponseBodyToDisk(ctx, response.body(),fileName);

                            Log.d(TAG, "file download was a success? " + writtenToDisk);
                        }
                    });

                }
                else {
                    Log.d(TAG, "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error");
            }
        });
    }

    /**
     * Copies the body in 4 KB chunks. Returns true only after every byte is written and flushed,
     * false if the file exists or any IO error occurs; a failed copy leaves no file.
     */
    private boolean writeResponseBodyToDisk(Context ctx, ResponseBody body, String fileName) {
        try {
            File file = new File(ctx.getFilesDir(),fileName);

            // Checked again because the file may have appeared since downloadFile looked, for
            // example from another download of the same name. The body is closed so its connection
            // is released.
            if(file.exists()) {
                body.close();
                return false;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // Copies until read returns -1 at the end of the stream; each pass writes only the
                // bytes actually read, which may be fewer than 4096.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // A partial file would pass the existence check forever, so it is removed.
                file.delete();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
