/*
 * Shows a scrollable table of the best 50 highscores, the player's current position and a back
 * button. The highscores are loaded on a background thread. enter starts a fade-in and launches
 * the load. update steps the shared fade animator, then either spins the throbber while loading or
 * applies drag scrolling and polls for back. render picks the loading, failure or table view from
 * the loading and loadSucceeded flags that the loader thread writes. When a fade-out finishes, the
 * game state switches to screen 1.
 */
package app.game;

import app.core.GameContext;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.GlyphQuad;
import app.text.Motion;
import app.text.Rect;
import app.highscores.HighscoreTable;
import app.ui.Button;
import app.ui.TouchPoint;
import game.NamePair;
import javax.microedition.khronos.opengles.GL10;
import app.input.ButtonHit;
import app.input.PointerState;

public class HighscoresScreen extends BaseScreen {
    /**
     * Transition phases: IN while fading in, WAIT once that fade ends, and OUT after back is
     * requested, which changes screen when its fade ends.
     */
    private static final int STATE_IN = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_OUT = 2;

    private NamePair[] scores;
    private final Button backButton;
    private int state;
    /**
     * Set by loadHighscores and cleared by the loader thread; volatile so update and render see
     * the thread's write.
     */
    private volatile boolean loading;
    /** The latest load; only it ends the loading state. */
    private volatile int loads;
    /**
     * Eight animation frames, cycled only while loading.
     */
    private final GlyphQuad[] throbberFrames;
    private int throbberFrame;
    /**
     * Counts down each loading update; when it drops below zero the frame advances and the counter
     * resets to 4, so each frame shows for five updates.
     */
    private int throbberTimer;
    private boolean loadSucceeded;
    /**
     * Vertical scroll in virtual pixels, clamped to [-1760, 0]; at -1760 the 50th row's top lands
     * at -1760+75+49*40 = 275, still inside the visible band.
     */
    private float scrollOffset;
    /**
     * Previous drag y, or -500 when no drag was active on the last update.
     */
    private int lastTouchY;
    private float scrollVelocity;
    private String playerRank;
    /**
     * Screen-pixel rectangle that clips the score rows so they don't spill past the band.
     */
    private final Rect scoreClip;

    public HighscoresScreen(GameContext contextIn, AssetLoader imageLoaderIn, float scaleX, float scaleY) {
        super(contextIn, imageLoaderIn, scaleX, scaleY, true);

        background = imageLoader.load("gfx/game/table.png", true);
        throbberFrames = new GlyphQuad[8];
        for (int i = 0; i < throbberFrames.length; i++) {
            throbberFrames[i] = imageLoader.load("gfx/title_screen/large_progress_throbber0" + i + ".png", true);
        }

        backButton = new Button("gfx/title_screen/back_button.png", contextIn.getTextureManager());
        backButton.x = 240+55;
        backButton.y = 365;

        scoreClip = new Rect();
        scoreClip.x = 0;
        // Clip band for the score rows: the 800x240 virtual area starting at y 165, converted with
        // the same scale factors render passes to glScalef.
        scoreClip.y = (int)(165 * scaleY);
        scoreClip.width = (int)(scaleX * 800);
        scoreClip.height = (int)(scaleY * 240);
    }

    /**
     * Steps the fade animator one tick; a finished fade-in settles into WAIT and a finished
     * fade-out hands control to screen 1.
     */
    private void advanceTransition() {
        Motion motion = gameState.getAnimator();
        motion.advance();
        if (motion.isFinished()) {
            if (state == STATE_IN) {
                state = STATE_WAIT;
            } else if (state == STATE_OUT) {
                gameState.setScreen(1);
            }
        }
    }

    private void loadHighscores() {
        // Reset before the thread starts so render shows the throbber at once and a failure from
        // an earlier visit is forgotten.
        loading = true;
        loadSucceeded = true;
        playerRank = "0";
        // Tags this request so only the newest load clears the loading flag.
        final int load = ++loads;

        new Thread() {
            @Override public void run() {

                try {
                    HighscoreTable table = context.getHighscoreTable();
                    // render reads scores[0] to scores[49], so the table is expected to return at
                    // least 50 entries.
                    scores = table.getEntries();

                    if (settings.getPlayerId() != null) {//There's an Active user
                        playerRank = String.valueOf(table.getRank(settings.getPlayerId()));
                    } else {//There's no Active user
                        // Without a player id the rank becomes Integer.MAX_VALUE; render only
                        // shows the rank when an id is set.
                        playerRank = String.valueOf(Integer.MAX_VALUE);
                    }

                    //Reverse playerRank if the language is Arabic
                    if (effects.getLanguage().equals("ar")) {
                        // Reverses the digit characters, e.g. "123" becomes "321".
                        playerRank = new StringBuilder(playerRank).reverse().toString();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load leads render to show the failure message and the back button.
                    loadSucceeded = false;
                } finally {
                    // Cleared even on failure, so the screen always leaves the loading state; an
                    // earlier load still running when the screen is entered again leaves it alone.
                    if (load == loads) loading = false;
                }
            }
        }.start();
    }

    @Override public void update() {
        PointerState pointer = context.getInput().getPointer();
        TouchPoint point = new TouchPoint(pointer.x, pointer.y, pointer.pressed);

        // While a fade runs, input and scrolling are ignored and only the animator advances.
        if (!gameState.getAnimator().isFinished()) {
            advanceTransition();
            return;
        }

        if (!loading) {
            if (loadSucceeded) {
                // Scrolling magic begins
                scrollVelocity = (float) (scrollVelocity * 0.95); //Dampen Velocity
                if (Math.abs(scrollVelocity) < 0.05) scrollVelocity = 0;

                scrollOffset += scrollVelocity;
                // Hitting either end stops the motion so the list doesn't keep pushing against the
                // limit.
                if (scrollOffset < -1760) {
                    scrollOffset = -1760;
                    scrollVelocity = 0;
                } else if (scrollOffset > 0) {
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }

                int touchY = pointer.dragY;
                // The -500 sentinel is copied into lastTouchY so the next drag starts from its own
                // first position.
                if (touchY == -500) {
                    lastTouchY = touchY;
                } else {
                    // While dragging, velocity equals the finger's movement since the last update.
                    // For example, moving from 200 to 180 gives -20. The content follows the
                    // finger and keeps gliding with the last delta after release.
                    scrollVelocity = 0;

                    // On the first update of a drag the delta is zero, which avoids a jump from
                    // the sentinel value.
                    if (lastTouchY == -500) lastTouchY = touchY;
                    if (Math.abs(lastTouchY - touchY) != 0) {
                        scrollVelocity = (touchY - lastTouchY);
                    }
                    lastTouchY = touchY;
                }
                // Scrolling magic ends

                if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, point)) {
                    gameState.fadeOut();
                    state = STATE_OUT;
                }
            } else {
                if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, point)) {
                    gameState.fadeOut();
                    state = STATE_OUT;
                }
            }
        } else {
            // The throbber only animates while the loader thread is still running.
            throbberTimer--;
            if (throbberTimer < 0) {
                throbberFrame++;
                if (throbberFrame >= throbberFrames.length) throbberFrame = 0;
                throbberTimer = 4;
            }
        }

        if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, point)) {
            state = STATE_OUT;
            gameState.fadeOut();
        }
    }

    @Override public void render(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // Maps the 800x480 virtual layout onto the screen.
        gl.glScalef(scaleX, scaleY, 0f);

        batch.begin();

        batch.setOffset(0, 0);
        batch.draw(background, 0, 0);

        // Darkens the background with 30% opaque black.
        ColorFill.fill(0, 0, 800, 480, 0f, 0f, 0f, 0.3f, batch);

        if (loading) {
            textBounds.x = 0;
            textBounds.y = 0;
            textBounds.width = 800;
            textBounds.height = 240;
            atlas.queueText(0, 1, "Retrieving\nHighscores...", 30, textBounds, 1, 1, 0, null);

            batch.draw(throbberFrames[throbberFrame], 365, 216);
        } else if (!loadSucceeded) {
            textBounds.x = 0;
            textBounds.y = 0;
            textBounds.width = 800;
            textBounds.height = 480;
            atlas.queueText(0, 1, "Failed to\nretrieve Highscores", 30, textBounds, 1, 1, 0, null);

            drawButton(backButton);
        } else {

            textBounds.x = 0;
            textBounds.y = 30;
            textBounds.width = 800;
            textBounds.height = 40;
            atlas.queueText(0, 1, effects.translate("Best 50"), 30, textBounds, 1, 1, 0, null);

            // Row tops start 75 below the scroll offset and step down 40 per row.
            textBounds.y = (int)scrollOffset;
            textBounds.y += 45+30;
            textBounds.width = 300;
            textBounds.height = 40;

            int place = 1;
            for (int i = 0; i < 50; i++) {
                // Equal score strings share a place, e.g. scores 900, 900, 800 give places 1, 1,
                // 3.
                if (i > 0 && !scores[i].second.equals(scores[i-1].second)) {
                    //the current score is different from the previous. So, we use the current iteration index for placing
                    place = i+1;
                }

                // Only rows whose top lies in [40, 340) are queued, which skips off-band text
                // before clipping.
                if (textBounds.y >= 40 && textBounds.y < 340) {
                    textBounds.x = 110;
                    atlas.queueText(0, 1, ""+place+".", 30, textBounds, 0, 1, 0, scoreClip);
                    textBounds.x = 180;
                    atlas.queueText(0, 1, scores[i].first, 30, textBounds, 0, 1, 0, scoreClip);
                    textBounds.x = 390;
                    atlas.queueText(0, 1, scores[i].second, 30, textBounds, 2, 1, 0, scoreClip);
                }
                textBounds.y += textBounds.height;
            }

            if (settings.getPlayerId() != null) {//Only display the values if the user is logged in
                textBounds.x = 0;
                textBounds.y = 315;
                textBounds.width = 800;
                textBounds.height = 40;
                //Display format for Arabic differs from other languages
                if (effects.getLanguage().equals("ar")) {
                    atlas.queueText(0, 1, playerRank+": "+effects.translate("Current position"), 30, textBounds, 1, 1, 0, null);
                } else {
                    atlas.queueText(0, 1, effects.translate("Current position") + ": " + playerRank, 30, textBounds, 1, 1, 0, null);
                }
            }

            drawButton(backButton);
        }
    }

    @Override public void enter() {
        gameState.fadeIn();

        state = STATE_IN;
        scrollOffset = 0;
        loadHighscores();
    }
}
