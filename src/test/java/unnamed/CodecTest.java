/*
 * Unit checks on the protobuf descriptors reached through cs and cmn, the three enum maps,
 * SensorCodec's delta encoding and signal framing, the IDA UID hash and the two HMAC and SHA-256
 * encoders. Each test calls the code directly with fixed inputs and compares the result with
 * literal expected values. No server or sensor is involved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alrirex.communication.cmn;
import com.alrirex.communication.cs;
import com.google.protobuf.SensorCodec;
import com.google.protobuf.Descriptors;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The descriptors, enum maps, signal encoders and hashes that the requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void csDescriptorsAreBuiltFromItsData() {
        Descriptors.Descriptor location = cs.getLocationMessageDescriptor();
        assertEquals("api.LocationMessage", location.getFullName());
        assertSame(cs.getDescriptor(), location.getFile());
        // assertSame rather than assertEquals: the first dependency of cs's file must be the very
        // descriptor object cmn returns, so message types shared between the two files resolve to
        // one instance.
        assertSame(cmn.getDescriptor(), cs.getDescriptor().getDependencies().get(0));
        assertEquals(Arrays.asList("initialization", "request", "response", "init_response", "stop", "sequence_number"),
                location.getFields().stream().map(Descriptors.FieldDescriptor::getName).toList());
        // Field number 4 is init_response, fourth in the declared order above, and its type must
        // be the same descriptor object that cs exposes directly.
        assertSame(cs.getInitializationResponseDescriptor(), location.findFieldByNumber(4).getMessageType());
        assertEquals("api.OnlineMeasurement",
                cs.getRequestDescriptor().findFieldByName("encoded_sensor_data").getMessageType().getFullName());
    }

    @Test
    public void enumMapsFindKnownNumbersOnly() {
        assertSame(cmn.JobState.JOB_STATE_UNKNOWN, new JobStateMap().findValueByNumber(0));
        assertSame(cmn.SupportStatus.SUPPORT_STATUS_UNKNOWN, new SupportStatusMap().findValueByNumber(0));
        assertSame(cmn.SequenceType.SEQUENCE_TYPE_UNKNOWN, new SequenceTypeMap().findValueByNumber(0));
        // For a number with no constant, here 7, each map gives null rather than a default
        // constant.
        assertNull(new JobStateMap().findValueByNumber(7));
        assertNull(new SupportStatusMap().findValueByNumber(7));
        assertNull(new SequenceTypeMap().findValueByNumber(7));
    }

    @Test
    public void deltaEncodingFollowsItsExamples() {
        // Worked example: 0.5, 0.75, 0.7 differ by 0.25 and -0.05, and scaling by 1000 gives 250
        // and -50, so n values give n - 1 deltas.
        assertArrayEquals(new int[]{250, -50}, SensorCodec.deltaEncode(new float[]{0.5f, 0.75f, 0.7f}));
        // Long input is in nanoseconds and is turned into milliseconds before differencing:
        // 1,000,000 ns is 1 ms and 21,000,000 ns is 21 ms, so the delta is 20.
        assertArrayEquals(new int[]{20}, SensorCodec.deltaEncode(new long[]{1000000L, 21000000L}));
        // three days after the start: the milliseconds still differ by exactly 20
        assertArrayEquals(new int[]{20}, SensorCodec.deltaEncode(new long[]{259200000000000L, 259200020000000L}));
    }

    /**
     * Pins the failure for empty input: with n - 1 deltas for n values, no result array can be
     * made.
     */
    @Test(expected = NegativeArraySizeException.class)
    public void deltaEncodingRejectsEmptyInput() {
        SensorCodec.deltaEncode(new float[0]);
    }

    @Test
    public void signalsAreRebuiltFromTheirFrames() {
        ThreeValueSignal three = SensorCodec.threeValueSignalToArray(Arrays.asList(
                new SensorSample(1.0f, -2.0f, 9.5f, 5000000L, 0f),
                new SensorSample(1.25f, -1.5f, 9.75f, 25000000L, 0f),
                new SensorSample(0.5f, -1.0f, 9.0f, 45000000L, 0f)));
        // The frame keeps the first sample's x, y, z and timestamp whole and every later sample as
        // deltas. The loop below rebuilds each sample by summing, so an error in one delta carries
        // into every later comparison.
        SensorFrame frame = SensorCodec.encodeThreeValuedSignal(three);
        float x = frame.firstValues[0];
        float y = frame.firstValues[1];
        float z = frame.firstValues[2];
        // frame.timestamp stays in nanoseconds (5,000,000 here) while the deltas are milliseconds,
        // for example 25,000,000 - 5,000,000 ns gives 20.
        long millis = frame.timestamp / 1000000L;
        for (int k = 1; k < 3; k++) {
            millis += frame.timestampDeltas[k - 1];
            x += frame.xDeltas[k - 1] / 1000f;
            y += frame.yDeltas[k - 1] / 1000f;
            z += frame.zDeltas[k - 1] / 1000f;
            assertEquals(three.timestamps[k] / 1000000L, millis);
            // The 1e-3 tolerance matches the 1/1000 step of the value deltas.
            assertEquals(three.x[k], x, 1e-3);
            assertEquals(three.y[k], y, 1e-3);
            assertEquals(three.z[k], z, 1e-3);
        }

        OneValueSignal one = SensorCodec.oneValueSignalToArray(Arrays.asList(
                new PressureSample(1013.25f, 2000000L), new PressureSample(1013.5f, 12000000L)));
        SensorData data = SensorCodec.encodeOneValuedSignal(one);
        assertEquals(2000000L, data.timestamp);
        // 12,000,000 - 2,000,000 ns gives 10 ms.
        assertEquals(10, data.timestampDeltas[0]);
        // 1013.25 plus a delta of 250 / 1000 gives back 1013.5.
        assertEquals(1013.5f, data.firstValue + data.valueDeltas[0] / 1000f, 1e-3);
    }

    @Test
    public void idaUidIsTheHexSha256OfAppIdAndImei() {
        assertEquals("108dc166854e9e49214fe217b75a6e3bb265af7eb583f9ffd9f3ea3f883643e0",
                SensorCodec.createIDAUID("abc", "123"));
    }

    @Test
    public void encodersGiveTheRfc4231HmacOfTrimmedData() {
        // RFC 4231 test case 2: key "Jefe", data "what do ya want for nothing?"
        String expected = "W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=";
        assertEquals(expected, new HmacSha256Encoder().calculateHMAC("Jefe", "what do ya want for nothing?"));
        // HashEncoder trims the data before signing, so the leading spaces and the trailing
        // newline still give the same HMAC as the bare text.
        assertEquals(expected, new HashEncoder().calculateHMAC("Jefe", "  what do ya want for nothing?\n"));
        String abc = "ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=";
        assertEquals(abc, new HashEncoder().calculateSHA256("abc".getBytes()));
        // The byte-array and InputStream overloads of calculateSHA256 must agree on the same
        // bytes.
        assertEquals(abc, new HmacSha256Encoder().calculateSHA256(new java.io.ByteArrayInputStream("abc".getBytes())));
    }
}
