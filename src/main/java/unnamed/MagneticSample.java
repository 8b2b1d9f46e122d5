/*
 * A SensorSample subtype whose constructor passes all five values, accuracy included, unchanged to
 * the superclass.
 */
package unnamed;

public final class MagneticSample extends SensorSample {
    public MagneticSample(float x, float y, float z, long timestamp, float accuracy) {
        super(x, y, z, timestamp, accuracy);
    }
}
