/*
 * Flat, Gson-friendly form of a HistoryNode, with the first touch kept as plain x and y fields.
 */
package com.alnerex.colorbookforkids.models;

import java.util.List;

/**
 * A HistoryNode as Gson writes it into a drawing's history file.
 */
public class HistoryNodeModel {
    private Mode mode;
    private float x;
    private float y;
    private int color;
    private List<TouchLocation> touchLocations;

    public HistoryNodeModel(Mode mode, TouchLocation firstTouchLocation, int color, List<TouchLocation> touchLocations) {
        this.mode = mode;
        // firstTouchLocation must not be null; its whole-pixel x and y are widened to float.
        this.x = firstTouchLocation.x;
        this.y = firstTouchLocation.y;
        this.color = color;
        this.touchLocations = touchLocations;
    }

    public HistoryNode toHistoryNode() {
        // TouchLocation truncates again, which loses nothing, because the stored values came from
        // ints.
        return new HistoryNode(mode, new TouchLocation(x, y), color, touchLocations);
    }
}
