/*
 * Base drawing view that keeps an undoable list of steps and draws a subclass's coloured layer
 * under an optional overlay bitmap. Touches are routed to overridable down, move and up hooks. New
 * steps enter through updateHistory, and undo and redo only move historyPointer and ask for a
 * redraw, so drawing depends on the subclass reading the nodes in effect. getScaleBitmap renders
 * the same onDraw path off screen to produce an exported image.
 */
package com.alnerex.colorbookforkids.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.alnerex.colorbookforkids.models.DrawHistory;
import com.alnerex.colorbookforkids.models.HistoryNode;
import com.alnerex.colorbookforkids.models.HistoryNodeModel;
import com.alnerex.colorbookforkids.models.Mode;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing surface with a history of steps. The first historyPointer nodes are in effect; the
 * rest are the ones undone, which redo puts back.
 */
public abstract class DrawView extends View {

    /**
     * Bitmap filtering smooths the overlay when it is drawn.
     */
    protected Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected List<HistoryNode> historyNodes = new ArrayList<>();
    /**
     * Always between 0 and historyNodes.size(); the nodes from this index onward are the ones that
     * redo can restore.
     */
    protected int historyPointer = 0;

    private Mode mode = Mode.FLOOD_FILL;
    private int paintFillColor = Color.BLACK;
    /**
     * null until set, and then onDraw draws the coloured layer only.
     */
    private Bitmap overlayBitmap;

    public DrawView(Context context) {
        super(context);
    }

    /**
     * Draws the coloured layer; the overlay bitmap is drawn over it.
     */
    protected abstract void onFloodFill(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The coloured layer is drawn first so that the overlay's lines stay on top of the fills.
        onFloodFill(canvas);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps this view receiving the
        // MOVE and UP events of the gesture.
        return true;
    }

    /**
     * The three hooks do nothing here; subclasses override the ones they need.
     */
    protected void onActionDown(MotionEvent e) {
    }

    protected void onActionMove(MotionEvent e) {
    }

    protected void onActionUp(MotionEvent e) {
    }

    public Mode getMode() {
        return mode;
    }

    public int getPaintFillColor() {
        return paintFillColor;
    }

    public void setPaintFillColor(int paintFillColor) {
        this.paintFillColor = paintFillColor;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    /**
     * Drops the undone nodes, appends the new one and puts it in effect.
     */
    protected void updateHistory(HistoryNode node) {
        // For example, with nodes A, B, C and the pointer at 1 after two undos, adding D gives A,
        // D with the pointer at 2.
        historyNodes.subList(historyPointer, historyNodes.size()).clear();
        historyNodes.add(node);
        historyPointer = historyNodes.size();
    }

    /**
     * The nodes in effect, oldest first.
     */
    public List<HistoryNode> getHistoryNodes() {
        // A copy, so that changes the caller makes to it do not reach the history.
        return new ArrayList<>(historyNodes.subList(0, historyPointer));
    }

    public boolean undo() {
        if (historyPointer <= 0)
            return false;
        historyPointer--;
        // The node is kept for redo; invalidate only asks for a redraw.
        invalidate();
        return true;
    }

    public boolean redo() {
        if (historyPointer >= historyNodes.size())
            return false;
        historyPointer++;
        invalidate();
        return true;
    }

    public void clear() {
        historyNodes.clear();
        // Everything is dropped, so clear itself cannot be undone.
        historyPointer = 0;
        invalidate();
    }

    /**
     * Takes the saved nodes as the history, all in effect.
     */
    public void setHistory(DrawHistory history) {
        historyNodes.clear();
        if (history.getNodes() != null) {
            for (HistoryNodeModel model : history.getNodes()) {
                historyNodes.add(model.toHistoryNode());
            }
        }
        // A restored history has nothing to redo.
        historyPointer = historyNodes.size();
        invalidate();
    }

    public Size getOutputSize() {
        // Zero until the view has been laid out.
        return new Size(getWidth(), getHeight());
    }

    /**
     * What the view shows, on white, scaled to width x height.
     */
    public Bitmap getScaleBitmap(int width, int height) {
        // Sized from the current layout, so a view with no width or height makes
        // Bitmap.createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        // White first, so areas left transparent export as white.
        canvas.drawColor(Color.WHITE);
        onDraw(canvas);
        // For example, a 160 x 160 view scaled to 200 x 200 enlarges each coordinate by 1.25.
        return Bitmap.createScaledBitmap(shown, width, height, true);
    }
}
