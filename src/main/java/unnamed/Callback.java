package unnamed;

/**
 * The owner of a Scheduler: its execute() runs on each timer tick.
 */
public interface Callback
{
	/**
	 * Takes no arguments and returns nothing; state lives in the implementing owner.
	 */
	void execute();
}
