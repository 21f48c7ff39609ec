/*
 * In-memory step kept by DrawView. toHistoryNodeModel and HistoryNodeModel.toHistoryNode convert
 * between this and the stored form, passing mode, colour and the touch list across, with the first
 * touch written as x and y.
 */
package com.alnerex.colorbookforkids.models;

import java.util.List;

/**
 * One step of a drawing: a fill records only where it started and its colour.
 */
public class HistoryNode {
    private Mode mode;
    private TouchLocation firstTouchLocation;
    private int color;
    /**
     * The further touches of a step; null for a fill.
     */
    private List<TouchLocation> touchLocations;

    public HistoryNode(Mode mode, TouchLocation firstTouchLocation, int color, List<TouchLocation> touchLocations) {
        this.mode = mode;
        this.firstTouchLocation = firstTouchLocation;
        this.color = color;
        this.touchLocations = touchLocations;
    }

    public Mode getMode() {
        return mode;
    }

    public TouchLocation getFirstTouchLocation() {
        return firstTouchLocation;
    }

    public int getColor() {
        return color;
    }

    public HistoryNodeModel toHistoryNodeModel() {
        // The touch list is passed by reference, so the node and its model share one list.
        return new HistoryNodeModel(mode, firstTouchLocation, color, touchLocations);
    }
}
