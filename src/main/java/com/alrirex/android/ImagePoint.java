package com.alrirex.android;

/**
 * Declares a point with two int coordinates, read through getI and getJ.
 */
public interface ImagePoint {
    int getI();

    int getJ();
}
