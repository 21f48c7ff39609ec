/*
 * FLOOD_FILL is the only constant; DrawView starts in it and has no setter.
 */
package com.alnerex.colorbookforkids.models;

/**
 * What a touch on a DrawView does.
 */
public enum Mode {
    FLOOD_FILL
}
