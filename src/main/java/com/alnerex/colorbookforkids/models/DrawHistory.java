/*
 * A drawing's saved steps as HistoryNodeModel, the form Gson reads back. DrawView.setHistory turns
 * them into HistoryNode and accepts a null node list.
 */
package com.alnerex.colorbookforkids.models;

import java.util.List;

/**
 * The saved steps of one drawing, in the order they were made.
 */
public class DrawHistory {
    private int colorBookID;
    private List<HistoryNodeModel> nodes;

    public DrawHistory(int colorBookID, List<HistoryNodeModel> nodes) {
        this.colorBookID = colorBookID;
        this.nodes = nodes;
    }

    public List<HistoryNodeModel> getNodes() {
        return nodes;
    }
}
