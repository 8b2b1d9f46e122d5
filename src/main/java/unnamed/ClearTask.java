package unnamed;

final class ClearTask
implements Runnable
{
	private Channel owner;  // the channel
	
	///  Construct a ClearTask Object.
	///  @param   owner  the channel for the ClearTask Object
	
	ClearTask(Channel owner) {
		this.owner = owner;  // the channel
	}
	
	public final void run() {
		// Checked at run time; once the channel has closed, no error callback is made.
		if (! owner.isCancelled())  // if the channel is open
			owner.callback.onRequestFailed(0, null, "");
	}
}
