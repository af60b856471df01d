/*
 * Moves progress from 0 to 1, or from 1 to 0 when reversed, by a fixed step on each advance call,
 * and keeps three colour values set by start.
 */
package app.text;

public class Motion {
    public float green;
    public float red;
    public float blue;
    public float progress;
    private float step;
    private boolean finished;
    
    public void advance() {
        progress += step;
        // Progress is clamped and marked finished only on overshoot. Example: duration 4 gives a
        // step of 0.25, so four calls reach exactly 1 and the fifth sets finished.
        if (step < 0 && progress < 0) {
            progress = 0;
            finished = true;
        } else if (step > 0 && progress > 1) {
            progress = 1;
            finished = true;
        }
    }
    
    /**
     * Colour arguments are taken in green, red, blue order.
     */
    public void start(float green, float red, float blue, float duration, boolean reverse) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        progress = reverse ? 1 : 0;
        step = 1 / duration;
        step *= reverse ? -1 : 1;
        finished = false;
    }
    
    public boolean isFinished() {
        return finished;
    }
}
