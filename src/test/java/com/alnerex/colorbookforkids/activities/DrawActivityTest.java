/*
 * Colours the circle picture through DrawActivity's real widgets and the FloodFillView it adds to
 * the pad. Touches are sent to the view in view pixels, and results are read from getFilledBitmap
 * at picture size, so each check point is the view point times 1.25. The tests cover fills, undo,
 * redo and clear, what a pause saves and a reopen restores, and the gallery JPEG.
 */
package com.alnerex.colorbookforkids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.views.FloodFillView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Set;

/**
 * J3 to J8 on the circle page (200 x 200, shown at 160 x 160): view (80, 80) is inside the ring,
 * (5, 5) outside it, (144, 80) on its line; getFilledBitmap gives them at 1.25 times that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {

    /**
     * The colours at picker positions 2 and 43, as pick(2) and pick(43) select them.
     */
    static final int GREEN = Color.parseColor("#6dc066");
    static final int RED = Color.parseColor("#ff0000");

    ActivityController<DrawActivity> controller;
    DrawActivity activity;
    FloodFillView view;

    /**
     * Each call builds a new activity and replaces these fields, which is how the reopen test
     * starts fresh.
     */
    void open() {
        controller = Robolectric.buildActivity(DrawActivity.class,
                new Intent().putExtra("photo", "shapes/circle.png")).setup();
        // Idling completes layout, so the view has its 160 x 160 size before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        view = (FloodFillView) ((RelativeLayout) activity.findViewById(R.id.drawing_pad)).getChildAt(0);
    }

    void pick(int position) {
        RecyclerView picker = activity.findViewById(R.id.color_picker);
        picker.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point make one tap, which is one fill step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    void press(int button) {
        activity.findViewById(button).performClick();
    }

    /**
     * Leaves two nodes in effect: green inside the ring, then red outside it.
     */
    void fillInsideGreenThenOutsideRed() {
        open();
        pick(2);
        tap(80, 80);
        pick(43);
        tap(5, 5);
    }

    /** The inside, outside and line colours of the picture, as the view shows it. */
    void assertShows(int inside, int outside) {
        Bitmap shown = view.getFilledBitmap();
        // View (80, 80) times 1.25 gives (100, 100); (5, 5) gives 6.25, taken as 6; and the line
        // point (144, 80) gives (180, 100).
        assertEquals(inside, shown.getPixel(100, 100));
        assertEquals(outside, shown.getPixel(6, 6));
        // A red channel under 64 shows that the line stayed dark and was never filled.
        assertTrue(Color.red(shown.getPixel(180, 100)) < 64);
    }

    @Test
    public void opensThePictureCentredWithBlackSelected() {
        open();
        RelativeLayout pad = activity.findViewById(R.id.drawing_pad);
        assertEquals(160, view.getWidth());
        assertEquals(160, view.getHeight());
        // Vertically centred: for example, a pad 400 tall puts the top at (400 - 160) / 2 = 120.
        assertEquals((pad.getHeight() - 160) / 2, view.getTop());
        RecyclerView picker = activity.findViewById(R.id.color_picker);
        // 84 colours, with black at position 1 selected on opening.
        assertEquals(84, picker.getAdapter().getItemCount());
        assertTrue(picker.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertEquals(Color.BLACK, view.getPaintFillColor());
    }

    @Test
    public void aTapFillsItsAreaWithThePickedColour() {
        open();
        pick(2);
        RecyclerView picker = activity.findViewById(R.id.color_picker);
        assertTrue(picker.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(picker.findViewHolderForAdapterPosition(1).itemView.isSelected());
        tap(80, 80);
        assertShows(GREEN, Color.WHITE);

        pick(43);
        tap(144, 80); // on the line
        assertShows(GREEN, Color.WHITE);
        // Refilling repaints the inside from green to red, not only the touched pixel.
        tap(80, 80); // refilling repaints the whole area
        assertShows(RED, Color.WHITE);
        tap(5, 5);
        assertShows(RED, RED);
    }

    @Test
    public void undoRedoAndClear() {
        fillInsideGreenThenOutsideRed();
        press(R.id.btn_undo);
        assertShows(GREEN, Color.WHITE);
        press(R.id.btn_redo);
        assertShows(GREEN, RED);
        press(R.id.btn_undo);
        press(R.id.btn_undo);
        assertShows(Color.WHITE, Color.WHITE);
        // A new step after two undos discards both undone nodes, so redo then returns false.
        tap(5, 5); // drops what could be redone
        assertFalse(view.redo());
        assertShows(Color.WHITE, RED);
        press(R.id.btn_clear);
        assertShows(Color.WHITE, Color.WHITE);
        // After clear there is nothing left to undo.
        assertFalse(view.undo());
    }

    @Test
    public void leavingKeepsTheFillsInEffectAndTheThumb() {
        fillInsideGreenThenOutsideRed();
        press(R.id.btn_undo);
        // The pause runs with one undo applied, so only the green node is in effect.
        controller.pause().stop().destroy();
        // The history file is the photo key plus ".json" under the files directory, and the thumb
        // keeps the photo key as its name.
        assertTrue(new File(activity.getFilesDir(), "shapes/circle.png.json").exists());
        Bitmap thumb = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "shapes/circle.png").getPath());
        assertEquals(GREEN, thumb.getPixel(100, 100));

        open();
        assertShows(GREEN, Color.WHITE);
        // Only the green node was saved, so there is nothing to redo, and one undo empties the
        // picture.
        assertFalse(view.redo());
        assertTrue(view.undo());
        assertShows(Color.WHITE, Color.WHITE);
    }

    @Test
    public void saveWritesTheColouredPictureToTheGallery() throws InterruptedException {
        open();
        press(R.id.btn_save);
        Set<String> saved = ShadowMediaScannerConnection.getSavedPaths();
        // The gallery save finishes off this thread, so the test polls for up to 5 seconds.
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            Thread.sleep(50);
            saved = ShadowMediaScannerConnection.getSavedPaths();
        }
        File jpeg = new File(saved.iterator().next());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ColorBookForKids"), jpeg.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG has the picture's 200 x 200 size, not the view's 160 x 160.
        assertEquals(200, options.outWidth);
        assertEquals(200, options.outHeight);
    }
}
