/*
 * ImagePoint holding two integer pixel coordinates set once in the constructor; getI and getJ
 * return them unchanged.
 */
package unnamed;

import com.alrirex.android.ImagePoint;

public final class PixelImagePoint
    implements ImagePoint
{

    private int i;
    private int j;

    public PixelImagePoint(int iVal, int jVal)
    {
        i = iVal;
        j = jVal;
    }

    public final int getI()
    {
        return i;
    }

    public final int getJ()
    {
        return j;
    }
}
