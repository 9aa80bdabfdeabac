/*
 * Runs a canvas's media playback on its own thread. It plays once on start, then waits on a
 * private lock and plays again each time wake() notifies it. It stops when shutdown() clears
 * running and wakes it to exit.
 */
package unnamed;

public final class PlayerThread extends Thread {
    private boolean running;
    private Object lock;
    private final VideoPlayerCanvas canvas;

    public PlayerThread(VideoPlayerCanvas canvas) {
        this.canvas = canvas;
        this.lock = new Object();
    }

    /**
     * notify reaches only a thread that is already waiting, so a wake that arrives during
     * playMedia is not remembered.
     */
    public final void wake() {
        synchronized(this.lock) {
            this.lock.notify();
        }
    }

    public final void shutdown() {
        this.running = false;
        synchronized(this.lock) {
            this.lock.notify();
        }
    }

    public final void run() {
        // running is set before the first play, so a shutdown() during that play ends the loop.
        this.running = true;
        this.canvas.playMedia();
        while(this.running) {
            try {
                synchronized(this.lock) {
                    this.lock.wait();
                    
                    if(this.running) {
                        this.canvas.playMedia();
                        continue;
                    }
                }
                break;
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
