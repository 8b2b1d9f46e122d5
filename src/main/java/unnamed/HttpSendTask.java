/*
 * Sends one queued location message to the server as a signed HTTP POST using blocking calls, then
 * reports the outcome to the thread that queued it. The constructor stores the message, its
 * SendThread handler, the timeouts and the parsed endpoint. run() serializes the protobuf message,
 * signs it with a MAC using the server time and the client credentials, posts it, and maps the
 * HTTP status or caught exception to a ResponseStatus on a ServiceResponse. Those results go to
 * postExecute, which requeues errors when resending is enabled and otherwise finishes them as
 * precondition failed. It then notifies the handler and decrements its task count.
 */
package unnamed;

import com.alrirex.communication.ServerMessages;
import com.alrirex.security.hmac.MAC;
import com.alrirex.security.hmac.ResultHeaders;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The actual sending happens here at the moment with blocking calls., may need rewirting for non blocking calls.
 */
public final class HttpSendTask implements Runnable{

	/**
	 * Supplies the protobuf message, the owning send thread, and the request whose config and
	 * cookie are used in run().
	 */
	private QueuedMessage queuedMessage;
	/**
	 * Stays null for a malformed endpoint; run() then throws a NullPointerException at
	 * url.getPath(), which the general catch turns into a "Network error" result.
	 */
	private URL url;

	private int TIMEOUT_CONNECT;
	private int TIMEOUT_READ;
	private SendThread handler;
	/**
	 * Static, so it counts responses received by every task, not just this one.
	 */
	private static int test_log_counter;
	/**
	 * Static count of timeouts and I/O errors across all tasks; the general Exception catch does
	 * not add to it.
	 */
	private static int mErrors;

	public HttpSendTask(final QueuedMessage request, String endpoint,
			int connectTimeout, int readTimeout) {

		// These defaults are replaced by the constructor arguments a few lines below.
		TIMEOUT_CONNECT = 2000;
		TIMEOUT_READ = 4000;

		queuedMessage = request;
		// The handler comes from the message, so results go back to the thread that queued it.
		handler = queuedMessage.sendThread;
		TIMEOUT_CONNECT = connectTimeout;
		TIMEOUT_READ = readTimeout;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// url stays null
		}
	}
	/**
	 * Used both in the signature and in the content-type header, so the two always agree.
	 */
	final static String CONTENT_TYPE = "application/x-protobuf";

	@Override
	public final void run() {
		ServiceResponse serviceResult = new ServiceResponse();

		ClientOptions credentials = PositioningService.getCredentials();
		ServiceResponse result = serviceResult;
		QueuedMessage request = queuedMessage;
		ResponseStatus status = ResponseStatus.OK;
		// Filled in before the try so that every exception branch hands postExecute a result with
		// the message and pending request, which it needs in order to requeue.
		result.locationMessage = request.message;
		result.status = status;
		result.pendingRequest = request;


		OutputStream out = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			//Build POST request body
			System.setProperty("http.keepAlive","true");
			ServerMessages.LocationMessage lm = request.message;

			final byte[] data = lm.toByteArray();

			if(lm.getRequest() != null && lm.getRequest().getSensorData() != null && lm.getRequest().getSensorData().getAccSamplesList() != null && lm.getRequest().getSensorData().getAccSamplesCount() > 0){
				long tsEnd = lm.getRequest().getSensorData().getAccSamplesList().get(lm.getRequest().getSensorData().getAccSamplesCount()-1).getAccTimestamp();
				long tsStart = lm.getRequest().getSensorData().getAccSamples(0).getAccTimestamp();
				float packetDurNano = tsEnd - tsStart;

				int countSamples = lm.getRequest().getSensorData().getAccSamplesList().size();
			}else{
				if(request != null && request.request != null && request.request.client != null && request.request.client.accelerometer != null && request.request.client.accelerometer.size() > 0 ){
					int countSamples = request.request.client.accelerometer.size();
					long tsEnd = request.request.client.accelerometer.get(countSamples-1).timestamp;
					long tsStart = request.request.client.accelerometer.get(0).timestamp;
					float packetDurNano = tsEnd - tsStart;
				}
			}

			// Generate authorization headers
			final HashMap<String, Object> headers = new HashMap<String, Object>();
			final MAC mac = new MAC();
			// The signature is dated with the server time held in the request config rather than
			// the local clock.
			final Date serverTime = request.request.config.getServerTime();

			// Signs the method, content type, body, path and query with the API key and secret;
			// the returned auth, date and content hash become the Authorization, Date and
			// Content-SHA256 headers below.
			final ResultHeaders rheaders = mac.signRequest(serverTime, "POST", CONTENT_TYPE, headers, data, url.getPath(), url.getQuery(),
					credentials.apiKey, credentials.secretKey, null);

			long start = System.currentTimeMillis();
			long setupConnection = System.currentTimeMillis();
			// Setup connection
			conn = (HttpURLConnection) url.openConnection();
			setupConnection = System.currentTimeMillis();
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);

			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", CONTENT_TYPE);
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Authorization", rheaders.auth);
			conn.setRequestProperty("Date", rheaders.date);
			conn.setRequestProperty("Content-SHA256", rheaders.content);

			conn.setRequestProperty("Cookie", request.request.cookie);
			conn.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply falls into the default branch and ends as
			// ERROR.
			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);

			long getOss = 0;
			long getOse = 0;
			if (data != null) {
				// The fixed length must equal the bytes written, which holds because exactly data
				// is written.
				conn.setFixedLengthStreamingMode(data.length);
				conn.setDoOutput(true);
				getOss = System.currentTimeMillis();
				out = conn.getOutputStream(); 
				getOse = System.currentTimeMillis();

				long writes = System.currentTimeMillis();
				out.write(data);
				long writee = System.currentTimeMillis();

				out.flush();
				out.close();
			}
			long getRes = System.currentTimeMillis();

			// Blocks until the response headers arrive, bounded by the read timeout.
			final int responseCode = conn.getResponseCode();
			long getRee = System.currentTimeMillis();

			long getMsgReess = System.currentTimeMillis();

			final String responseMessage = conn.getResponseMessage();
			long getMsgRees = System.currentTimeMillis();

			test_log_counter = test_log_counter +1; 

			switch (responseCode) {

			// 202, 200 and 409 all carry a reply message; for 409 the body is read from the error
			// stream.
			case HttpURLConnection.HTTP_ACCEPTED:
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CONFLICT:
			{	
				byte[] buffer = null;
				long getInputS = System.currentTimeMillis();

				in = new BufferedInputStream(responseCode == HttpURLConnection.HTTP_CONFLICT ? conn.getErrorStream() : conn.getInputStream());
				long getInpues = System.currentTimeMillis();

				// read as byte array
				int read = 0;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads one byte at a time until end of stream; the buffered wrapper keeps each
				// read cheap.
				while ((read = in.read()) != -1) {
					bytes.write(read);
				}
				long readInpus = System.currentTimeMillis();

				in.close();
				buffer = bytes.toByteArray();


				long roundtripOK = System.currentTimeMillis();
				result.timestamp = roundtripOK - start;

				// A parse failure throws an IOException and ends in the "Network error" branch
				// below, not the inner catch.
				ServerMessages.LocationMessage locResponse = ServerMessages.LocationMessage
						.parseFrom(buffer);                     
				try {
					result.reply = locResponse;
					result.status = ResponseStatus.OK;
				} catch (Exception e) {
					result.status = ResponseStatus.ERROR;
					result.message = "Deserializing reply failed.";
				}
				break;
			}
			default:
			{
				String errStr;

				// Reading the error body to the end lets the kept-alive connection be reused; the
				// returned string is always null.
				errStr = drainErrorStream(conn);
				//not doing anything with the result at the moment.
				long roundtripOK = System.currentTimeMillis();
				result.timestamp = roundtripOK - start;
				//412 precondition failed, give status to result and do not retry this. 
				if(responseCode == HttpURLConnection.HTTP_PRECON_FAILED){
					result.status = ResponseStatus.PRECONDITION_FAILED;

				} else if(responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE){
					result.status = ResponseStatus.PROCESSED;
				}else{

					result.status = ResponseStatus.ERROR;
					result.message = responseMessage + " : ";
				}

				break;
			}
			}
			postExecute(result);
		} catch (ConnectTimeoutException e) {
			mErrors = mErrors + 1;

			long roundtripA = System.currentTimeMillis(); 
			result.status = ResponseStatus.ERROR;

			result.message = "Timeout";

			postExecute(result);
			return;
		} catch (SocketTimeoutException e) {
			mErrors = mErrors + 1;


			long roundtripB = System.currentTimeMillis(); 
			result.status = ResponseStatus.ERROR;
			result.message = "Timeout";

			postExecute(result);
			return;
		} catch (IOException e) {
			mErrors = mErrors + 1;

			drainErrorStream(conn);
			status = ResponseStatus.ERROR;
			result.status = status;
			result.message = "Network error";

			postExecute(result);

			return;
		} catch (Exception e) {
			// Catches anything else, such as the null url case, without counting it in mErrors.
			drainErrorStream(conn);
			status = ResponseStatus.ERROR;
			result.status = status;

			result.message = "Network error";


			postExecute(result);

			return;
		} finally {
			// Closing here covers exceptions thrown before the normal close; a second close of an
			// already closed stream is harmless.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * Reads and discards the error body; returns null in every case, including a null connection
	 * or a read failure.
	 */
	private static String drainErrorStream(HttpURLConnection conn) {
		// Drain error stream
		InputStream errStream;
		try {
			if (conn == null) {
				return null;
			}
			errStream = conn.getErrorStream();
			if (errStream == null) {
				return null;
			}
			int available;
			while ((available = errStream.read()) != -1) {
			}            
			errStream.close();
		} catch (IOException e1) {
			return null;
		}
		return null;
	}

	/**
	 * Example: ERROR with resending enabled is enqueued again, then notified and counted down
	 * once. ERROR with resending disabled becomes PRECONDITION_FAILED and recurses. The nested
	 * call takes the success branch, notifying and counting down once, and the outer call skips
	 * both.
	 */
	private void postExecute(final ServiceResponse result) {

		boolean wouldInspectForRetransmission = true;		

		if(result.status == ResponseStatus.ERROR){
			if(RestPositionManager.enabled){
				// queue the failed message again for resending
				handler.enqueue(result.locationMessage, result.pendingRequest.request);
			}else{
				// resending not allowed: finish the message as precondition failed
				result.status = ResponseStatus.PRECONDITION_FAILED;
				// The nested call runs the final step, so the flag below keeps the handler from
				// being informed and the task count from being decremented twice.
				postExecute(result);
				// the nested call has already informed the handler and decremented the task count
				wouldInspectForRetransmission = false;

			}

			// inform handler that message send has failed
			if(wouldInspectForRetransmission){
				// Skipped when the nested call already reported the rewritten result.
				handler.notifyMessageHandled(result);
			}

		} else {
			// inform handler that message was sent successfully
			handler.notifyMessageHandled(result);
		}
		// decrement the task count unless the nested call has done it
		if(wouldInspectForRetransmission){
			// Runs once per task, which keeps the handler's count of pending tasks balanced.
			handler.decrementTaskCount();
		}

	}
}
