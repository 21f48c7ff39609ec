/*
 * A colouring view that fills tapped regions of a picture with the current colour. The constructor
 * loads the image, scales it to fit the screen minus fixed margins, centres the view and copies
 * the pixels into an int array alongside a mask of fillable pixels. In fill mode a tap runs the
 * flood fill on that array, writes it back into the scaled bitmap and records a history node,
 * while other modes are passed to the parent view. Undo, redo and clear restore the untouched
 * scaled copy and replay the stored fills, so bitmap_pixels, fill_mask and scaledBitmap must keep
 * the same size and row layout.
 */
package com.alnerex.colorbookforkids.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alnerex.colorbookforkids.algorithm.FloodFill;
import com.alnerex.colorbookforkids.cache.CacheManager;
import com.alnerex.colorbookforkids.models.DrawHistory;
import com.alnerex.colorbookforkids.models.HistoryNode;
import com.alnerex.colorbookforkids.models.HistoryNodeModel;
import com.alnerex.colorbookforkids.models.Mode;
import com.alnerex.colorbookforkids.models.TouchLocation;
import com.alnerex.colorbookforkids.util.Vector2D;

import java.util.Arrays;
import java.util.List;

public class FloodFillView extends DrawView {
    String photo;
    Bitmap mBitmap;
    private int drawingPadWidth;
    private int drawingPadHeight;
    Bitmap scaledBitmap;

    private byte[] fill_mask;
    private int[] bitmap_pixels;
    Bitmap originalScaledBitmap;
    public FloodFillView(Context context, String colorPhoto) {
        super(context);
        this.photo = colorPhoto;
        this.mBitmap = CacheManager.Shared.readImageFromFile(context, colorPhoto);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        windowManager .getDefaultDisplay().getRealMetrics(metrics);

        // The drawing pad is the full physical screen, system bars included, less 160dp across and
        // 100dp down.
        drawingPadWidth = metrics.widthPixels - (int)convertDpToPixel(160, context);
        drawingPadHeight = metrics.heightPixels - (int)convertDpToPixel(100, context);

        scaledBitmap = resize(mBitmap, drawingPadWidth, drawingPadHeight);
        // Immutable snapshot of the blank scaled picture, used as the overlay and as the source
        // that clear and history replay restore from.
        this.originalScaledBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), false);
        setOverlayBitmap(originalScaledBitmap);

        int bitmap_w = this.scaledBitmap.getWidth();
        int bitmap_h = this.scaledBitmap.getHeight();

        // Centres the bitmap in the pad: a 600px-high pad holding a 400px-high bitmap gets 100px
        // top and bottom margins.
        int marginW = (drawingPadWidth - bitmap_w) / 2;
        int marginH = (drawingPadHeight - bitmap_h) / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap_w, bitmap_h);
        params.setMargins(marginW, marginH,marginW, marginH);
        setLayoutParams(params);

        bitmap_pixels = new int[bitmap_w * bitmap_h];

        this.scaledBitmap.getPixels(this.bitmap_pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);

        // Only fully transparent pixels of the picture can be filled
        fill_mask = new byte[this.bitmap_pixels.length];
        for (int i = 0; i < bitmap_pixels.length; i ++) {
            // The masked alpha byte shifts to zero only when alpha is 0, so only fully transparent
            // pixels are marked with 1.
            int color = (this.bitmap_pixels[i] & 0xFF000000) >> 24;
            if (color == 0) {
                fill_mask[i] = 1;
            }
        }
    }

    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline, so 160dp at 320 dpi gives 320px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Fits the image inside the box while keeping its aspect ratio, and returns the image unscaled
     * when either limit is zero or negative.
     */
    private Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / height;
            float ratioMax = (float) maxWidth / maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // With a 1000x500 image in an 800x600 box, the box ratio 1.33 is below 2.0, so width
            // stays 800 and height becomes 400. A 500x1000 image instead gets a height of 600 and
            // a width of 300.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, false);
        } else {
            return image;
        }
    }

    @Override
    protected void onFloodFill(Canvas canvas) {
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, 0.0F, 0.0F, this.bitmapPaint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onActionDown(MotionEvent e) {
        if (getMode() == Mode.FLOOD_FILL) {
            Vector2D d = new Vector2D((int) e.getX(), (int) e.getY());
            // Touches can fall outside the bitmap, and this check keeps the pixel index used in
            // color within the arrays.
            if (d.x >= 0 && d.x < scaledBitmap.getWidth() && d.y >= 0 && d.y < scaledBitmap.getHeight()) {
                color(d, getPaintFillColor());
                // The float touch point is stored so undo, redo and restored histories can replay
                // the same fill.
                updateHistory(new HistoryNode(Mode.FLOOD_FILL, new TouchLocation(e.getX(), e.getY()), getPaintFillColor(), null));
                invalidate();
            }
            performClick();
        } else {
            super.onActionDown(e);
        }
    }

    @Override
    protected void onActionMove(MotionEvent e) {
        // In fill mode the whole action happens on touch down, so move and up events are dropped.
        if (getMode() != Mode.FLOOD_FILL) {
            super.onActionMove(e);
        }
    }

    @Override
    protected void onActionUp(MotionEvent e) {
        if (getMode() != Mode.FLOOD_FILL) {
            super.onActionUp(e);
        }
    }

    private void color(Vector2D v, int fillColor) {
        int bitmap_w = this.scaledBitmap.getWidth();
        int bitmap_h = this.scaledBitmap.getHeight();
        byte mask = this.fill_mask[v.x + v.y * bitmap_w];
        int sourceColor = this.bitmap_pixels[v.x + v.y * bitmap_w];

        // Taps on non-fillable pixels, or on an area already in the fill colour, change nothing.
        if (mask != 0 && sourceColor != fillColor) {
            // The fill gets a copy, so fill_mask keeps its original marks for every later tap.
            byte[] fmask = Arrays.copyOf(fill_mask, fill_mask.length);
            FloodFill.advanced_fill(v, fmask, this.bitmap_pixels, bitmap_w, bitmap_h, fillColor);
            // The fill writes into bitmap_pixels, and the bitmap only shows it once the array is
            // copied back here.
            this.scaledBitmap.setPixels(this.bitmap_pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);
        }
    }

    public void clear() {
        int bitmap_w = this.scaledBitmap.getWidth();
        int bitmap_h = this.scaledBitmap.getHeight();
        this.originalScaledBitmap.getPixels(this.bitmap_pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);
        this.scaledBitmap.setPixels(this.bitmap_pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);

        super.clear();
    }

    public boolean undo() {
        boolean b = super.undo();
        processHistories();

        return b;
    }

    public boolean redo() {
        boolean b = super.redo();
        processHistories();

        return b;
    }

    /**
     * Rebuilds the picture from scratch: the blank copy is restored, then every flood fill node
     * before the history pointer is applied again in order.
     */
    private void processHistories() {
        int bitmap_w = this.scaledBitmap.getWidth();
        int bitmap_h = this.scaledBitmap.getHeight();
        this.originalScaledBitmap.getPixels(this.bitmap_pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);
        this.scaledBitmap.setPixels(this.bitmap_pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);

        // Taking the minimum keeps the loop within the list if the pointer runs past its size.
        int count = Math.min(this.historyPointer, this.historyNodes.size());
        for (int i = 0; i < count; i ++) {
            HistoryNode node = this.historyNodes.get(i);
            if (node.getMode() == Mode.FLOOD_FILL) {
                color(node.getFirstTouchLocation(), node.getColor());
            }
        }

        invalidate();
    }

    @Override
    public Size getOutputSize() {
        return new Size(mBitmap.getWidth(),  mBitmap.getHeight());
    }

    public Bitmap getFilledBitmap() {
        return getScaleBitmap(mBitmap.getWidth(),  mBitmap.getHeight());
    }

    @Override
    public void setHistory(DrawHistory history) {
        List<HistoryNodeModel> nodeModelList = history.getNodes();
        if (nodeModelList != null && nodeModelList.size() > 0) {
            for (int i = 0; i < nodeModelList.size(); i ++) {
                HistoryNode node = nodeModelList.get(i).toHistoryNode();
                if (node.getMode() == Mode.FLOOD_FILL) {
                    // Fills are painted onto the current pixels before the parent stores the
                    // history.
                    color(node.getFirstTouchLocation(), node.getColor());
                }
            }
        }

        super.setHistory(history);
    }
}
