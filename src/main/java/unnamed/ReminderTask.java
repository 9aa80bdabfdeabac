package unnamed;

import java.util.TimerTask;

/**
 * Timer callback that forwards each tick to the scheduler's owner.
 */
final class ReminderTask extends TimerTask {

	private final Scheduler owner;

	ReminderTask(Scheduler owner) {
		this.owner = owner;
	}

	public final void run() {
		Scheduler.getOwner(owner).execute();
	}

}
