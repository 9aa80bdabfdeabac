package unnamed;

import java.util.Timer;

/**
 * Scheduler
 * Runs a ReminderTask once on a timer
 */
public final class Scheduler {
    /** Callback object given to the task */
    private Callback owner;
    /** Timer object to handle the scheduling */
    private Timer timer;

    /**
     * Constructor. 
     * @param parent Callback object
     */
    public Scheduler( Callback parent  ) {
	owner = parent;
    }
    /**
     * Starts a timer for the reminder task
     * @param delay value divided by 1000 to give the delay in milliseconds
     */
    public final void schedule( long delay ) {  
	timer = new Timer();
	// The argument is divided by 1000 to get the delay in milliseconds; for example, 5000000 gives
	// 5000 ms.
	timer.schedule( new ReminderTask( this ), delay / 1000 );
    }
    /** 
     * Cancels a reminder timer 
     */
    public final void cancelTimer() {
	// Safe to call repeatedly; a second call finds timer null and does nothing.
	if ( timer != null ) {
	    timer.cancel();
	    timer = null;
	    System.gc();
	}
    }

    static Callback getOwner(Scheduler scheduler)
	{
		return scheduler.owner;
	}


}
