/*
 * Stand-in for the MIDP Gauge of the host. MicroEmulator 2.0.4's own Gauge leaves its preferred
 * size at 0, so its Alert.setIndicator refuses every gauge ("This gauge cannot be added to an
 * Alert") and each progress alert of the app throws. This class takes its place on the class path:
 * a non-interactive or interactive bar with the MIDP 2.0 members, whose preferred size is unlocked
 * (-1), as the specification requires of an alert indicator.
 */
package javax.microedition.lcdui;

public class Gauge extends Item
{
	public static final int INDEFINITE = -1;
	public static final int CONTINUOUS_IDLE = 0;
	public static final int INCREMENTAL_IDLE = 1;
	public static final int CONTINUOUS_RUNNING = 2;
	public static final int INCREMENTAL_UPDATING = 3;

	private static final int HEIGHT = 12;

	/** Read by Alert.setIndicator: -1 means no preferred size was locked. */
	int prefWidth = -1, prefHeight = -1;

	private final boolean interactive;
	private int maxValue;
	private int value;
	/** The running frame of an indefinite gauge, advanced by the Display's gauge timer. */
	private int frame;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue)
	{
		super(label);
		this.interactive = interactive;
		setMaxValue(maxValue);
		setValue(initialValue);
	}

	public void setValue(int value)
	{
		if (hasIndefiniteRange()) {
			if (value < CONTINUOUS_IDLE || value > INCREMENTAL_UPDATING) {
				throw new IllegalArgumentException();
			}
			this.value = value;
		} else {
			this.value = Math.max(0, Math.min(value, maxValue));
		}
		repaint();
	}

	public int getValue()
	{
		return value;
	}

	public void setMaxValue(int maxValue)
	{
		if (maxValue < 1 && !(maxValue == INDEFINITE && !interactive)) {
			throw new IllegalArgumentException();
		}
		this.maxValue = maxValue;
		if (hasIndefiniteRange()) {
			value = CONTINUOUS_IDLE;
		} else if (value > maxValue) {
			value = maxValue;
		}
		repaint();
	}

	public int getMaxValue()
	{
		return maxValue;
	}

	public boolean isInteractive()
	{
		return interactive;
	}

	public void setPreferredSize(int width, int height)
	{
		super.setPreferredSize(width, height);
		prefWidth = width;
		prefHeight = height;
	}

	boolean hasIndefiniteRange()
	{
		return maxValue == INDEFINITE;
	}

	void updateIndefiniteFrame()
	{
		frame = (frame + 1) % 4;
		repaint();
	}

	int getHeight()
	{
		return super.getHeight() + HEIGHT + 2;
	}

	int paint(Graphics g)
	{
		super.paintContent(g);
		int top = super.getHeight();
		int width = getMaximumWidth() - 2;
		g.drawRect(1, top, width, HEIGHT - 1);
		// An indefinite gauge draws the same moving block whatever its value, while MIDP shows the
		// idle states apart from the running ones.
		if (hasIndefiniteRange()) {
			int part = width / 4;
			g.fillRect(1 + frame * part, top, part, HEIGHT);
		} else {
			g.fillRect(1, top, width * value / maxValue, HEIGHT);
		}
		return getHeight();
	}
}
