import java.util.TimerTask;

/**
 * The one-second timer task of GameCanvas. ticks counts the runs since GameCanvas last set it to
 * 0, and scrolled lets the rising board move at most once a tick.
 */
public class GameTicker extends TimerTask {

    volatile int ticks = 0;
    volatile boolean scrolled = false;

    public void run() {
        ticks++;
        scrolled = false;
    }
}
