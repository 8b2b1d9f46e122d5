/*
 * Receives the outcome of the calibration-set POST and routes it back to the owning
 * PositioningService. A completed request tells the owner's listener that calibration finished,
 * while a timeout or failure goes to the owner's failure handler. A start event calls nothing on
 * the owner.
 */
package unnamed;

import java.io.InputStream;

final class CalibrationPostCallback
    implements ResponseCallback
{

    private PositioningService owner;

    CalibrationPostCallback(PositioningService owner)
    {
        this.owner = owner;
    }

    public final void onRequestTimeout(int errorCode)
    {
        (new StringBuilder("postCalibrationSet: onRequestTimeout ")).append(0);
        // A timeout and a failure both end in handleCalibrationFailure, whatever code arrives.
        owner.handleCalibrationFailure();
    }

    public final void onRequestFailed(int errorCode, String locationUrl, String errorBody)
    {
        (new StringBuilder("postCalibrationSet: onRequestFailed ")).append(errorCode).append(", result = ").append(locationUrl).append(", statusCode = ").append(errorCode);
        owner.handleCalibrationFailure();
    }

    public final void onRequestStarted(String locationUrl)
    {
        (new StringBuilder("postCalibrationSet onRequestStarted : url = ")).append(locationUrl);
    }

    public final void onRequestComplete(String locationUrl, int statusCode, String contentType, InputStream body, String summary)
    {
        (new StringBuilder("postCalibrationSet onRequestComplete: url = ")).append(locationUrl).append(", result = ").append(contentType).append(", statusCode = ").append(statusCode);
        // Completion alone counts as success here: statusCode is not examined before the listener
        // hears that calibration finished.
        owner.alriRexListener.onCalibrationFinished();
    }
}
