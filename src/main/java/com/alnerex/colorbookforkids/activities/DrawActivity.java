/*
 * Hosts a FloodFillView for one picture and restores the picture's saved history before the view
 * is added to the pad. A colour grid and four buttons are wired to the view. A colour picked in
 * the ColorPickerAdapter is parsed from hex and becomes the fill colour. Undo, redo and clear go
 * straight to the view, and save hands the filled bitmap to CacheManager for the gallery. On every
 * pause the fills in effect and the coloured bitmap are written back through CacheManager, all
 * keyed by the photo string.
 */
package com.alnerex.colorbookforkids.activities;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.adapters.ColorPickerAdapter;
import com.alnerex.colorbookforkids.cache.CacheManager;
import com.alnerex.colorbookforkids.models.DrawHistory;
import com.alnerex.colorbookforkids.views.FloodFillView;

/**
 * Colours the picture sent under "photo"; its fills are saved on leaving and shown again on
 * opening.
 */
public class DrawActivity extends Activity implements View.OnClickListener {

    /**
     * The picture key from the intent, such as "shapes/circle.png"; the same string loads the
     * picture, finds its history and names its thumb.
     */
    private String photo;
    private FloodFillView floodFillView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);

        photo = getIntent().getStringExtra("photo");
        floodFillView = new FloodFillView(this, photo);
        // null when nothing was saved for this picture; the view then starts with an empty
        // history.
        DrawHistory history = CacheManager.Shared.importHistoryForPhoto(this, photo);
        if (history != null)
            floodFillView.setHistory(history);
        RelativeLayout drawingPad = findViewById(R.id.drawing_pad);
        drawingPad.addView(floodFillView);

        // Built after the view, since the adapter hands the first colour to its listener at once.
        RecyclerView colorPicker = findViewById(R.id.color_picker);
        colorPicker.setLayoutManager(new GridLayoutManager(this, 4));
        colorPicker.setAdapter(new ColorPickerAdapter(this, new ColorPickerAdapter.ColorPickerListener() {
            @Override
            public void didSelectColor(String hex) {
                // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on anything else.
                floodFillView.setPaintFillColor(Color.parseColor(hex));
            }
        }));

        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_redo).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four buttons and tells them apart by view id.
        int id = view.getId();
        if (id == R.id.btn_undo) {
            floodFillView.undo();
        } else if (id == R.id.btn_redo) {
            floodFillView.redo();
        } else if (id == R.id.btn_clear) {
            floodFillView.clear();
        } else if (id == R.id.btn_save) {
            // The toast appears only once CacheManager reports the save through the listener.
            CacheManager.Shared.saveBitmapToGallery(this, floodFillView.getFilledBitmap(), new CacheManager.OnPictureSavedListener() {
                @Override
                public void onPictureSaved(Uri afterSavedUri) {
                    Toast.makeText(DrawActivity.this, R.string.picture_saved, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the fills in effect are kept; the coloured picture becomes the category's thumb.
        CacheManager.Shared.exportHistoryNodes(this, floodFillView.getHistoryNodes(), 0, photo);
        // This runs on every pause, not only on finish, so the thumb is current whenever
        // CategoryActivity resumes and rebinds.
        CacheManager.Shared.saveBitmapAsThumb(this, floodFillView.getFilledBitmap(), photo);
    }
}
