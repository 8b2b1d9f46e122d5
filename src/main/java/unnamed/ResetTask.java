package unnamed;

final class ResetTask
implements Runnable
{
	private Channel owner;  // the channel
	
	///  Construct a ResetTask Object.
	///  @param   owner  the channel for the ResetTask Object
	
	ResetTask(Channel owner) {
		this.owner = owner;  // the channel
	}
	
	public final void run() {
		// Checked at run time, so a closed channel never receives code 0.
		if (! owner.isCancelled())  // if the channel is open
			owner.callback.onRequestTimeout(0);
	}
}
