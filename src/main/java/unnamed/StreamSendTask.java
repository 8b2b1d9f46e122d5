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
	private final int sequence;  // the sequence number
	private final String host;  // the host name
	private final InputStream stream;  // the stream data
	private final String label;  // the stream label
	
	///  Construct a StreamSendTask Object.
	///  @param   owner  the channel for the StreamSendTask Object
	///  @param   seq  the sequence number
	///  @param   host  the host name
	///  @param   stream  the stream data
	///  @param   label  the stream label
	
	StreamSendTask(Channel owner, int seq, String host,
			InputStream stream, String label) {
		this.owner = owner;  // the owner
		this.sequence = seq;  // the sequence number
		this.host = host;  // the host name
		this.stream = stream;  // the stream data
		this.label = label;  // the stream label
	}
	
	public final void run() {
		// Checked at run time, so a task queued before close delivers nothing and closes the
		// stream unread.
		if (! owner.isCancelled())  // if the channel is open
			owner.callback.onRequestComplete(owner.url, sequence, host, stream, label);
		else  // nobody reads the stream
			try { stream.close(); } catch (IOException e) { }
	}
}
