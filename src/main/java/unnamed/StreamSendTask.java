package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Captures the stream arguments when queued; owner.url is read only when the task runs.
 */
final class StreamSendTask
implements Runnable
{
	private Channel owner;  // the owner
	private final int code;  // the status code
	private final String cookie;  // the Set-Cookie value
	private final InputStream stream;  // the stream data
	private final String message;  // the response message
	
	///  Construct a StreamSendTask Object.
	///  @param   owner  the channel for the StreamSendTask Object
	///  @param   code  the status code
	///  @param   cookie  the Set-Cookie value
	///  @param   stream  the stream data
	///  @param   message  the response message
	
	StreamSendTask(Channel owner, int code, String cookie,
			InputStream stream, String message) {
		this.owner = owner;  // the owner
		this.code = code;  // the status code
		this.cookie = cookie;  // the Set-Cookie value
		this.stream = stream;  // the stream data
		this.message = message;  // the response message
	}
	
	public final void run() {
		// Checked at run time, so a task queued before close delivers nothing and closes the
		// stream unread.
		if (! owner.isCancelled())  // if the channel is open
			owner.callback.onRequestComplete(owner.url, code, cookie, stream, message);
		else  // nobody reads the stream
			try { stream.close(); } catch (IOException e) { }
	}
}
