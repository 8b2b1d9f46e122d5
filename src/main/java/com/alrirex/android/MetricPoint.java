/*
 * Declares a point with two double coordinates, printed in metres by the example.
 */
package com.alrirex.android;

public interface MetricPoint {
    double getX();

    double getY();
}
