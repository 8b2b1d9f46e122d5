/*
 * Turns timestamped sensor samples into parallel arrays, compresses those arrays into a first
 * value plus rounded differences, and builds protocol buffer calibration messages from raw sample
 * lists. The identifier placed in those messages is the SHA-256 digest of the app ID and IMEI
 * joined by an underscore, written as lowercase hex. An instance wraps a fixed-size byte array in
 * a CodedOutputStream, so a caller can write into it and then take the bytes as a ByteString. The
 * static helpers share no state, and the delta encoders need at least one sample.
 */
package com.google.protobuf;

import com.alrirex.communication.be;
import com.alrirex.communication.cmn;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Sample;
import unnamed.SensorData;
import unnamed.SensorFrame;
import unnamed.MagneticSample;
import unnamed.OneValueSample;
import unnamed.SensorSample;
import unnamed.OneValueSignal;
import unnamed.ThreeValueSignal;

public class SensorCodec {
    final CodedOutputStream codedOutput;
    final byte[] buffer;

    /**
     * The array's length is fixed here, and the coded stream writes straight into it, so its
     * capacity is exactly size bytes.
     */
    SensorCodec(int size) {
        this.buffer = new byte[size];
        this.codedOutput = CodedOutputStream.newInstance(this.buffer);
    }

    /**
     * checkNoSpaceLeft throws unless the stream has filled the buffer exactly, so this succeeds
     * only after exactly size bytes have been written. The result wraps the same array rather than
     * a copy.
     */
    public ByteString build() {
        this.codedOutput.checkNoSpaceLeft();
        return ByteString.wrap(this.buffer);
    }

    public CodedOutputStream getCodedOutput() {
        return this.codedOutput;
    }

    /**
     * The byte argument is ignored; this behaves exactly like the one-argument constructor.
     */
    SensorCodec(int size, byte ignored) {
        this(size);
    }

    /**
     * Index i of each of the four arrays belongs to the same sample, in list order. An empty list
     * gives four empty arrays.
     */
    public static ThreeValueSignal threeValueSignalToArray(List<SensorSample> list) {
        ThreeValueSignal threeValueSignal = new ThreeValueSignal();
        long[] timestamps = new long[list.size()];
        float[] xs = new float[list.size()];
        float[] ys = new float[list.size()];
        float[] zs = new float[list.size()];
        int i = 0;
        for (SensorSample sensorSample : list) {
            timestamps[i] = sensorSample.timestamp;
            xs[i] = sensorSample.x;
            ys[i] = sensorSample.y;
            zs[i] = sensorSample.z;
            i++;
        }
        threeValueSignal.timestamps = timestamps;
        threeValueSignal.x = xs;
        threeValueSignal.y = ys;
        threeValueSignal.z = zs;
        return threeValueSignal;
    }

    /**
     * Same layout as the three-value version: index i of both arrays comes from the i-th sample,
     * and an empty list gives empty arrays.
     */
    public static OneValueSignal oneValueSignalToArray(List<OneValueSample> collection) {
        OneValueSignal oneValueSignal = new OneValueSignal();
        long[] timestamps = new long[collection.size()];
        float[] values = new float[collection.size()];
        int i = 0;
        for (OneValueSample oneValueSample : collection) {
            timestamps[i] = oneValueSample.timestamp;
            values[i] = oneValueSample.value;
            i++;
        }
        oneValueSignal.timestamps = timestamps;
        oneValueSignal.values = values;
        return oneValueSignal;
    }

    public static void debugMarker() {
    }

    /**
     * A 32-byte SHA-256 digest becomes a 64-character hex string, so equal appID and imei pairs
     * always give the same ID.
     */
    public static String createIDAUID(String appID, String imei) {
        String input = appID + "_" + imei;
        byte[] createSHA256 = createSHA256(input);
        String bytesToHex = bytesToHex(createSHA256);
        new StringBuilder("createIDAUID: input: ").append(input);
        new StringBuilder("createIDAUID: hex-encoded UID: ").append(bytesToHex);
        new StringBuilder("createIDAUID: hex-encoded UID.length: ").append(bytesToHex.length());
        return bytesToHex;
    }

    public static byte[] createSHA256(String input) {
        // A missing algorithm or encoding prints the stack trace and returns null instead of
        // throwing.
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.reset();
            instance.update(input.getBytes("UTF-8"));
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            // Adding 256 forces exactly three hex digits, and dropping the first keeps a leading
            // zero. For example, byte 0x0a gives 266, which is "10a" and becomes "0a"; byte -1
            // gives 511, which is "1ff" and becomes "ff".
            stringBuffer.append(Integer.toString((b & 255) + 256, 16).substring(1));
        }
        return stringBuffer.toString();
    }

    /**
     * The result has one entry fewer than the input. Each entry is the step to the next value,
     * scaled by 1000 and rounded: 1.2345 then 1.2365 gives 2. A one-element signal gives an empty
     * array, and an empty one throws on the negative array size.
     */
    public static int[] deltaEncode(float[] signal) {
        int[] deltas = new int[(signal.length - 1)];
        for (int i = 0; i < signal.length - 1; i++) {
            deltas[i] = Math.round((signal[i + 1] - signal[i]) * 1000.0f);
        }
        return deltas;
    }

    /**
     * Timestamps are divided by 1,000,000 before differencing, which turns nanoseconds into whole
     * milliseconds. For example, 1,000,000,000 and 1,020,400,000 become 1000.0 and 1020.4, giving
     * a delta of 20.
     */
    public static int[] deltaEncode(long[] timestamps) {
        double[] millis = new double[timestamps.length];
        int[] deltas = new int[(timestamps.length - 1)];
        for (int i = 0; i < timestamps.length; i++) {
            millis[i] = ((double) timestamps[i]) / 1000000.0d;
        }
        for (int i = 0; i < timestamps.length - 1; i++) {
            deltas[i] = (int) Math.round(millis[i + 1] - millis[i]);
        }
        return deltas;
    }

    /**
     * The first timestamp and first x, y, z are kept whole, so the values can be rebuilt by adding
     * deltas in order. Rounding makes that rebuild approximate, and the error can build up over
     * many steps. An empty signal throws on index 0.
     */
    public static SensorFrame encodeThreeValuedSignal(ThreeValueSignal threeValueSignal) {
        SensorFrame sensorFrame = new SensorFrame();
        sensorFrame.timestamp = threeValueSignal.timestamps[0];
        sensorFrame.timestampDeltas = deltaEncode(threeValueSignal.timestamps);
        sensorFrame.firstValues = new float[]{threeValueSignal.x[0], threeValueSignal.y[0], threeValueSignal.z[0]};
        sensorFrame.xDeltas = deltaEncode(threeValueSignal.x);
        sensorFrame.yDeltas = deltaEncode(threeValueSignal.y);
        sensorFrame.zDeltas = deltaEncode(threeValueSignal.z);
        return sensorFrame;
    }

    /**
     * Same scheme for a single channel: a whole first timestamp and value, then rounded deltas. An
     * empty signal throws on index 0.
     */
    public static SensorData encodeOneValuedSignal(OneValueSignal oneValueSignal) {
        SensorData sensorData = new SensorData();
        sensorData.timestamp = oneValueSignal.timestamps[0];
        sensorData.timestampDeltas = deltaEncode(oneValueSignal.timestamps);
        sensorData.firstValue = oneValueSignal.values[0];
        sensorData.valueDeltas = deltaEncode(oneValueSignal.values);
        return sensorData;
    }

    /**
     * The sample's x and y become latitude and longitude. Its time is the measurement start, and
     * endTime is both the measurement end and the set's end time.
     */
    public static be.CalibrationSet calibrationSetToProtoBuffer(Sample calibrationSet, String apikey, String imei, String devicemodelId, List<SensorSample> accList, List<SensorSample> gyrList, List<SensorSample> mgnList) throws Exception {
        be.CalibrationSet.Builder newBuilder = be.CalibrationSet.newBuilder();
        newBuilder.setIdaUid(createIDAUID(apikey, imei));
        cmn.Link.Builder newBuilder2 = cmn.Link.newBuilder();
        new StringBuilder("RestClient.calibrationSetToProtoBuffer(): devicemodelId : ").append(devicemodelId);
        newBuilder2.setId(devicemodelId);
        newBuilder.setDeviceModel(newBuilder2.build());
        cmn.GeoPosition.Builder newBuilder3 = cmn.GeoPosition.newBuilder();
        newBuilder3.setLatitude(calibrationSet.x);
        newBuilder3.setLongitude(calibrationSet.y);
        newBuilder.setPosition(newBuilder3.build());
        cmn.Measurement.Builder newBuilder4 = cmn.Measurement.newBuilder();
        newBuilder4.setTimeStart(calibrationSet.time);
        newBuilder4.setTimeEnd(calibrationSet.endTime);
        // Each sample list may be null or empty; the helpers then return empty lists, so the
        // measurement simply has no samples of that kind.
        newBuilder4.addAllAccSamples(addAccSamples(accList));
        newBuilder4.addAllGyroSamples(addGyroSamples(gyrList));
        newBuilder4.addAllMgnSamples(addMgnSamples(mgnList));
        newBuilder.setMeasurement(newBuilder4);
        newBuilder.setEndTime(calibrationSet.endTime);
        be.CalibrationSet build = newBuilder.build();
        return build;
    }

    /**
     * Returns an empty list for null or empty input.
     */
    public static List<cmn.AccSample> addAccSamples(List<SensorSample> accList) {
        List<cmn.AccSample> arrayList = new ArrayList();
        if (accList == null || accList.size() == 0) {
            return arrayList;
        }
        for (SensorSample sensorSample : accList) {
            cmn.AccSample.Builder newBuilder = cmn.AccSample.newBuilder();
            newBuilder.setAccTimestamp(sensorSample.timestamp);
            newBuilder.setAccX(sensorSample.x);
            newBuilder.setAccY(sensorSample.y);
            newBuilder.setAccZ(sensorSample.z);
            arrayList.add(newBuilder.build());
        }
        return arrayList;
    }

    /**
     * Same rules as the accelerometer helper: null or empty input gives an empty list, and order
     * is kept.
     */
    public static List<cmn.GyroSample> addGyroSamples(List<SensorSample> gyrList) {
        List<cmn.GyroSample> arrayList = new ArrayList();
        if (gyrList == null || gyrList.size() == 0) {
            return arrayList;
        }
        for (SensorSample sensorSample : gyrList) {
            cmn.GyroSample.Builder newBuilder = cmn.GyroSample.newBuilder();
            newBuilder.setGyroTimestamp(sensorSample.timestamp);
            newBuilder.setGyroX(sensorSample.x);
            newBuilder.setGyroY(sensorSample.y);
            newBuilder.setGyroZ(sensorSample.z);
            arrayList.add(newBuilder.build());
        }
        return arrayList;
    }

    public static List<cmn.MgnSample> addMgnSamples(List<SensorSample> mgnList) {
        List<cmn.MgnSample> arrayList = new ArrayList();
        if (mgnList == null || mgnList.size() == 0) {
            return arrayList;
        }
        for (SensorSample sensorSample : mgnList) {
            cmn.MgnSample.Builder newBuilder = cmn.MgnSample.newBuilder();
            newBuilder.setMgnTimestamp(sensorSample.timestamp);
            newBuilder.setMgnX(sensorSample.x);
            newBuilder.setMgnY(sensorSample.y);
            newBuilder.setMgnZ(sensorSample.z);
            // Every element of mgnList must really be a MagneticSample, or this cast throws
            // ClassCastException. The accuracy is cast to int, so any fractional part is lost.
            newBuilder.setMgnAccuracy((int) ((MagneticSample) sensorSample).accuracy);
            arrayList.add(newBuilder.build());
        }
        return arrayList;
    }
}
