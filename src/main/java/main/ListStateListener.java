/*
 * Callback contract carrying a no-argument update notice and a boolean state-change notice.
 */
package main;

public interface ListStateListener {
    public void onUpdate();
    public void onStateChanged(boolean state);
}
