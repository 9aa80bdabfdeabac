/*
 * Timer task that, on each run, gets the scheduler's owner through Scheduler.getOwner and calls
 * its execute.
 */
package unnamed;

import java.util.TimerTask;

final class ReminderTask extends TimerTask {

	private final Scheduler scheduler;

	ReminderTask(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public final void run() {
		Scheduler.getOwner(scheduler).execute();
	}

}
