package stubs;

import com.alrirex.communication.ServerMessages.Feedback;
import com.alrirex.communication.ServerMessages.LocationMessage;
import com.alrirex.communication.ServerMessages.Position;
import com.alrirex.communication.ServerMessages.Request;
import com.alrirex.communication.ServerMessages.Response;
import com.alrirex.communication.ServerMessages.InitializationResponse;
import com.alrirex.communication.be.CalibrationSet;
import com.alrirex.communication.cmn.EncodedThreeValuedSignal;
import com.alrirex.communication.cmn.Measurement;
import com.alrirex.communication.cmn.OnlineMeasurement;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the positioning server, for tests and the example. It accepts one api key and
 * secret pair and checks every request's HMAC signature (401 on a mismatch). POST /positioning
 * takes a LocationMessage: an initialization opens a session, a request moves the session's
 * position by its own sensor data, a stop closes the session. POST /calibration takes a
 * CalibrationSet, checks it and counts its samples.
 */
public final class PositioningServerStub {
    private static final double METRES_PER_DEGREE = 111320.0;
    private static final double SPEED = 1.0;

    private final String apiKey;
    private final String secretKey;
    /** session id to {x, y, origin latitude, origin longitude} */
    private final Map<String, double[]> sessions = new ConcurrentHashMap<>();
    private volatile CalibrationSet lastCalibrationSet;
    private volatile int calibrationSamples;
    private HttpServer server;

    public PositioningServerStub(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /** Listens on 127.0.0.1 at port (0 for any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/positioning", this::handlePositioning);
        server.createContext("/calibration", this::handleCalibration);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last calibration set accepted, or null. */
    public CalibrationSet lastCalibrationSet() {
        return lastCalibrationSet;
    }

    /** Number of samples in all calibration sets accepted. */
    public int calibrationSamples() {
        return calibrationSamples;
    }

    private void handlePositioning(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!signatureValid(exchange, body)) {
            reply(exchange, 401, null);
            return;
        }
        LocationMessage message;
        try {
            message = LocationMessage.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            reply(exchange, 400, null);
            return;
        }
        if (message.hasInitialization()) {
            String id = UUID.randomUUID().toString();
            sessions.put(id, new double[]{0, 0, message.getInitialization().getPositionLat(),
                    message.getInitialization().getPositionLon()});
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + id);
            reply(exchange, 200, LocationMessage.newBuilder().setInitResponse(
                    InitializationResponse.newBuilder().setSessionId(id)).build().toByteArray());
        } else if (message.hasRequest()) {
            answerRequest(exchange, message.getRequest());
        } else if (message.hasStop()) {
            sessions.remove(message.getStop().getSessionId());
            reply(exchange, 200, LocationMessage.getDefaultInstance().toByteArray());
        } else {
            reply(exchange, 400, null);
        }
    }

    private void answerRequest(HttpExchange exchange, Request request) throws IOException {
        double[] session = sessions.get(request.getSessionId());
        if (session == null) {
            reply(exchange, 412, null);
            return;
        }
        OnlineMeasurement data = request.getEncodedSensorData();
        if (!data.hasMgn() || !data.hasAcc()) {
            reply(exchange, 406, null);
            return;
        }
        double[] mgnX = decode(data.getMgn().getFirstX(), data.getMgn().getXList());
        double[] mgnY = decode(data.getMgn().getFirstY(), data.getMgn().getYList());
        double heading = Math.atan2(mean(mgnY), mean(mgnX));
        long durationMs = 0;
        for (int delta : data.getAcc().getTsList()) {
            durationMs += delta;
        }
        double distance = durationMs / 1000.0 * SPEED;
        session[0] += distance * Math.cos(heading);
        session[1] += distance * Math.sin(heading);
        double lat = session[2] + session[1] / METRES_PER_DEGREE;
        double lon = session[3] + session[0] / (METRES_PER_DEGREE * Math.cos(Math.toRadians(session[2])));
        int accSamples = data.getAcc().getTsCount() + 1;

        Position position = Position.newBuilder()
                .setPositionX(session[0]).setPositionY(session[1])
                .setPositionI((int) Math.floor(session[0])).setPositionJ((int) Math.floor(session[1]))
                .setPositionLat(lat).setPositionLon(lon)
                .setHeadingRad((float) heading)
                .setProbability(Math.min(1f, accSamples / 50f)).build();
        Response response = Response.newBuilder()
                .setSeqNum(request.getSeqNum())
                .setControl(Feedback.newBuilder().setLastStoredSeqNum(request.getSeqNum()))
                .addPosition(position).build();
        reply(exchange, 200, LocationMessage.newBuilder().setResponse(response).build().toByteArray());
    }

    private void handleCalibration(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!signatureValid(exchange, body)) {
            reply(exchange, 401, null);
            return;
        }
        CalibrationSet set;
        try {
            set = CalibrationSet.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            reply(exchange, 400, null);
            return;
        }
        Measurement measurement = set.getMeasurement();
        if (set.getIdaUid().isEmpty() || !set.hasPosition() || measurement.getMgnSamplesCount() == 0) {
            reply(exchange, 400, null);
            return;
        }
        synchronized (this) {
            calibrationSamples += measurement.getAccSamplesCount() + measurement.getGyroSamplesCount()
                    + measurement.getMgnSamplesCount();
            lastCalibrationSet = set;
        }
        reply(exchange, 200, null);
    }

    /** Checks the api key, the body hash and the HMAC over the same text the client signs. */
    private boolean signatureValid(HttpExchange exchange, byte[] body) {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String prefix = "HMAC " + apiKey + ":";
            if (auth == null || !auth.startsWith(prefix)) {
                return false;
            }
            String content = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(body));
            if (!content.equals(exchange.getRequestHeaders().getFirst("Content-SHA256"))) {
                return false;
            }
            String query = exchange.getRequestURI().getRawQuery();
            String stringToSign = exchange.getRequestMethod() + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + content + "\n"
                    + exchange.getRequestHeaders().getFirst("Date") + "\n"
                    + exchange.getRequestURI().getRawPath() + "\n"
                    + (query == null ? "" : query);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(stringToSign.trim().getBytes(StandardCharsets.UTF_8));
            byte[] given = Base64.getDecoder().decode(auth.substring(prefix.length()));
            return MessageDigest.isEqual(expected, given);
        } catch (Exception e) {
            return false;
        }
    }

    /** Sample values of an encoded signal: the first value, then each delta / 1000 added. */
    private static double[] decode(float first, List<Integer> deltas) {
        double[] values = new double[deltas.size() + 1];
        values[0] = first;
        for (int i = 0; i < deltas.size(); i++) {
            values[i + 1] = values[i] + deltas.get(i) / 1000.0;
        }
        return values;
    }

    private static double mean(double[] values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return sum / values.length;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Runs the stand-in: arguments port, api key, secret key. */
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: PositioningServerStub <port> <apiKey> <secretKey>");
            System.exit(2);
        }
        PositioningServerStub stub = new PositioningServerStub(args[1], args[2]);
        stub.start(Integer.parseInt(args[0]));
        System.out.println("Positioning server stand-in listening on " + stub.baseUrl());
    }
}
