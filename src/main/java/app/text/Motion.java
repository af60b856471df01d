package app.text;

/**
 * Moves progress between 0 and 1, forward or in reverse, one step per advance() call.
 */
public class Motion {
    public float anchor;
    public float origin;
    public float span;
    public float progress;
    private float step;
    private boolean finished;
    
    public void advance() {
        progress += step;
        if (step < 0 && progress < 0) {
            progress = 0;
            finished = true;
        } else if (step > 0 && progress > 1) {
            progress = 1;
            finished = true;
        }
    }
    
    public void start(float anchor, float origin, float span, float duration, boolean reverse) {
        this.origin = origin;
        this.anchor = anchor;
        this.span = span;
        progress = reverse ? 1 : 0;
        // Duration counts advance() calls. Duration 4 gives step 0.25, and finished is set on the
        // fifth call, when progress passes 1 and is clamped.
        step = 1 / duration;
        step *= reverse ? -1 : 1;
        finished = false;
    }
    
    public boolean isFinished() {
        return finished;
    }
}
