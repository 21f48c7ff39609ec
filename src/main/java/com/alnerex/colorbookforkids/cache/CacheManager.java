/*
 * Reads bundled colour-book data from the app's assets under books/, and stores user data in the
 * app's internal files directory: thumbnail PNGs, and drawing history as JSON through Gson. Asset
 * reads go through readFile and internal reads through readInternalFile; each returns an empty
 * string when its file cannot be opened, which Gson turns into a null result, so callers get null
 * rather than an exception. Finished pictures are written as JPEGs to the public Pictures folder
 * by a background AsyncTask and then media-scanned. The listener is then called back on the thread
 * that started the save.
 */
package com.alnerex.colorbookforkids.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.alnerex.colorbookforkids.models.ColorBookCategory;
import com.alnerex.colorbookforkids.models.DrawHistory;
import com.alnerex.colorbookforkids.models.HistoryNode;
import com.alnerex.colorbookforkids.models.HistoryNodeModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    /**
     * Shared instance; the constructor is public, so other instances can still be made, each with
     * its own DownloadManager.
     */
    public static final CacheManager Shared = new CacheManager();

    private static final String TAG = CacheManager.class.getCanonicalName();
    /**
     * Category list JSON, read from assets as books/categories.json.
     */
    private static final String CATEGORIE_FILE_NAME = "categories.json";

    private Gson parser;
    private DownloadManager downloadManager;

    public CacheManager(){
        parser = new Gson();
        downloadManager = new DownloadManager();
    }

    /**
     * Parses the bundled category list; returns null when the asset is missing, because readFile
     * then yields an empty string.
     */
    public List<ColorBookCategory> getCachedBookCategories(Context ctx) {
        String json = readFile(ctx, CATEGORIE_FILE_NAME);
        List<ColorBookCategory> cats =  parser.fromJson(json,new TypeToken<List<ColorBookCategory>>() {}.getType());
        return cats;
    }

    /**
     * Reads a category's list of book names from books/<category path>/content.json, so a path of
     * animals reads books/animals/content.json.
     */
    public List<String> getBookListForCategory(Context ctx, ColorBookCategory cat) {
        String json = readFile(ctx, cat.getPath() + "/content.json");
        List<String> bookList =  parser.fromJson(json,new TypeToken<List<String>>() {}.getType());
        return bookList;
    }

    /**
     * Decodes an image from assets under books/; returns null when the asset cannot be opened or
     * decoded.
     */
    public Bitmap readImageFromFile(Context ctx, String path) {
        AssetManager assetManager = ctx.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open("books/" + path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Overwrites fileName under the internal files directory, creating any missing parent folders
     * first: for history/7.json the folder is <filesDir>/history. Write errors are only logged.
     */
    private void saveFile(Context ctx, String jsonString, String fileName) {
        String absPath = ctx.getFilesDir().getAbsolutePath() + "/" + fileName;
        String dirPath = absPath.substring(0,absPath.lastIndexOf("/"));
        File oPath = new File(dirPath);
        oPath.mkdirs();
        try {
            File outFile = new File(ctx.getFilesDir(), fileName);
            if (!outFile.exists())
                outFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(outFile, false));
            writer.write(jsonString);
            writer.close();
         }
        catch (IOException e) {
            Log.e(TAG, "Unable to write to the file " + fileName);
        }
    }

    /**
     * Reads a text asset under books/, ending every line with \n, the last one included, whatever
     * line endings the file itself uses.
     */
    private String readFile(Context ctx, String path) {
        StringBuffer sb = new StringBuffer();
        try {
            BufferedReader reader =new BufferedReader(new InputStreamReader(ctx.getAssets().open("books/" + path)));
            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
                sb.append("\n");
            }
            reader.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the file " + path);
        }
        return sb.toString();
    }


    //#region Preview Thumbs Caching

    public Bitmap getSavedThumbForBook(Context ctx, String filename) {
        // Returns the saved thumbnail from the internal files directory, or null when none has
        // been saved under this name.
        File imgFile = new  File(ctx.getFilesDir(), filename);
        if(imgFile.exists()){
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return null;
    }


    /**
     * Writes the bitmap as a PNG under the internal files directory, replacing any file of that
     * name; PNG is lossless, so the quality value 90 has no effect. Errors are printed and
     * otherwise ignored.
     */
    public void saveBitmapAsThumb(Context ctx, Bitmap bitMap, String fileName){
        String absPath = ctx.getFilesDir().getAbsolutePath() + "/" + fileName;
        String dirPath = absPath.substring(0,absPath.lastIndexOf("/"));
        File oPath = new File(dirPath);
        oPath.mkdirs();
        // generate a path name
        File file=new File(ctx.getFilesDir(), fileName);
        if (file.exists()) file.delete (); // delete if there is already a file with the same name


        try {
            FileOutputStream out = new FileOutputStream(file);
            bitMap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //#endregion Preview Thumbs Caching

    //#region Drawing History

    public void exportHistoryNodes(Context ctx,List<HistoryNode> nodes, int colorBookID, String fileName) {
        // Converts each HistoryNode to its HistoryNodeModel in list order and stores the result
        // with the book ID as <fileName>.json. importHistoryForPhoto reads the same name back.
        List<HistoryNodeModel> tmpList = new ArrayList<HistoryNodeModel>();
        for(int i = 0; i < nodes.size(); i++) {
            tmpList.add(nodes.get(i).toHistoryNodeModel());
        }

        DrawHistory drawHistory = new DrawHistory(colorBookID,tmpList);
        String json = parser.toJson(drawHistory);

        saveFile(ctx, json, fileName + ".json");
    }

    /**
     * Loads the history that exportHistoryNodes saved for fileName; returns null when no such file
     * exists.
     */
    public DrawHistory importHistoryForPhoto(Context ctx, String fileName) {
        String json = readInternalFile(ctx,fileName + ".json");
        DrawHistory drawHistory = parser.fromJson(json,DrawHistory.class);
        return drawHistory;
    }

    /**
     * Handles lines the same way readFile does, but reads from the internal files directory
     * instead of assets.
     */
    private String readInternalFile(Context ctx, String fileName) {
        StringBuffer sb = new StringBuffer();

        File outFile = new File(ctx.getFilesDir(), fileName);
        try {
            BufferedReader reader =new BufferedReader(new FileReader(outFile));
            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
                sb.append("\n");
            }
            reader.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the file " + fileName);
        }
        return sb.toString();
    }



    //#endregion

    //#region System Gallery Caching

    public interface OnPictureSavedListener {
        /**
         * Called on the thread that started the save, with the URI the media scanner gave the new
         * image.
         */
        void onPictureSaved(Uri afterSavedUri);
    }

    /**
     * Writes one bitmap to the public Pictures folder off the main thread. The Handler is created
     * in the constructor, so it belongs to the constructing thread's Looper; that thread must have
     * one, and the listener runs there.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final Bitmap bitmap;
        private final String folderName;
        private final String fileName;
        private final OnPictureSavedListener listener;
        private final Handler handler;

        public SaveTask(Context context, Bitmap bitmap, String folderName, String fileName,
                        OnPictureSavedListener listener) {
            this.context = context;
            this.bitmap = bitmap;
            this.folderName = folderName;
            this.fileName = fileName;
            this.listener = listener;
            this.handler = new Handler();
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveImage(folderName, fileName, bitmap);
            return null;
        }

        /**
         * Creates Pictures/<folderName> if needed, writes a full-quality JPEG, and asks the media
         * scanner to index it. The scan result arrives on another thread and is posted through the
         * handler. On an IO error the stack trace is printed and the listener is never called.
         */
        private void saveImage(String folderName, String fileName, Bitmap bitmap) {

            File envi = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Get the directory for the user's public pictures directory.
            final File file = new File(envi, folderName + "/" + fileName);

            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                MediaScannerConnection.scanFile(context, new String[] {file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                if (listener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onPictureSaved(uri);
                                        }
                                    });
                                }
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; the save and the scan finish later and report through the listener.
     */
    private void saveToPictures(Context ctx, Bitmap bitmap, String folderName, String fileName,
                                   OnPictureSavedListener listener) {
        SaveTask task = new SaveTask(ctx, bitmap, folderName, fileName, listener);
        task.execute();
    }

    public void saveBitmapToGallery(Context ctx,Bitmap bmp, OnPictureSavedListener l) {
        // Saves into Pictures/ColorBookForKids under a name taken from the current time in
        // milliseconds, so saves made in different milliseconds do not overwrite each other.
        saveToPictures(ctx,bmp,"ColorBookForKids", System.currentTimeMillis() + ".jpg", l);
    }

    //#endregion
}
