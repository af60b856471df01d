/*
 * Shows three promotional game tiles chosen from a fixed list, with a back button. The starting
 * tile rotates with the day of the year. enter lays out the three visible tiles and fades in.
 * update runs the fade and checks taps. render draws the tiles with their titles. Tapping a tile
 * posts message 9 carrying that game's package name to MainActivity.handler.
 */
package app.game;

import app.core.GameContext;
import android.os.Message;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.Motion;
import app.ui.Button;
import app.ui.TouchPoint;
import java.util.Calendar;
import javax.microedition.khronos.opengles.GL10;
import app.activity.MainActivity;
import app.input.ButtonHit;
import app.input.PointerState;

public class MoreGamesScreen extends BaseScreen {
    /**
     * Parallel to GAME_TITLES and to the images game_0 to game_11: index i refers to the same game
     * in each.
     */
    private static final String[] GAME_PACKAGES = {
        "com.example.match3warriors", "com.example.ddddd",
        "com.example.ultradominoes", "com.example.ultrarummy2",
        "com.example.summation2", "com.example.wordtris",
        "com.example.rockpaperscissorsbattleroyale", "com.example.wargame",
        "com.example.puzzlegame", "com.example.stickortwist",
        "com.example.mazegame", "com.example.fiveaside"
    };

    private static final String[] GAME_TITLES = {
        "Match 3\nWarriors", "DDDDD", "Ultra Dominoes", "Ultra Rummy 2", "Number Bricks",
        "WordTris", "RPSBR", "War Game", "Untitled\nJigsaw Game", "Ultra\nBlackjack",
            "Maze Game", "Five a Side\nFootball"
    };

    private static final int STATE_IN = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_OUT = 2;

    private final Button[] gameSprites;
    private final int firstGameIndex;
    private final Button backButton;
    private int state;

    public MoreGamesScreen(GameContext contextIn, AssetLoader imageLoaderIn, float scaleX, float scaleY) {
        super(contextIn, imageLoaderIn, scaleX, scaleY, true);

        background = imageLoader.load("gfx/game/table.png", true);

        gameSprites = new Button[GAME_PACKAGES.length];
        for (int i = 0; i < GAME_PACKAGES.length; i++) {
            gameSprites[i] = new Button("gfx/more_games/game_" + i + ".png", contextIn.getTextureManager());
        }

        backButton = new Button("gfx/title_screen/back_button.png", contextIn.getTextureManager());
        backButton.x = 240+55;
        backButton.y = 365;

        // Day of year modulo 12 picks the first tile. Day 45 gives 9, so tiles 9, 10 and 11 show.
        // Day 47 gives 11, so 11, 0 and 1 show, wrapping around.
        firstGameIndex = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % GAME_PACKAGES.length;

    }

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

    @Override public void update() {
        PointerState pointer = context.getInput().getPointer();
        TouchPoint point = new TouchPoint(pointer.x, pointer.y, pointer.pressed);

        if (!gameState.getAnimator().isFinished()) {
            advanceTransition();
            return;
        }

        // Walks the same three wrapped indices as enter and render, so hit tests match the drawn
        // tiles.
        int index = firstGameIndex;
        for (int i = 0; i < 3; i++) {
            if (ButtonHit.wasPressed(gameSprites[index], point)) {
                // The message uses what code 9 and carries the package name as its object; the
                // break ensures one tap posts at most one message.
                Message m = Message.obtain(MainActivity.handler, 9, GAME_PACKAGES[index]);
                MainActivity.handler.sendMessage(m);
                break;
            }

            index++;
            if (index >= GAME_PACKAGES.length) index = 0;
        }

        if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, point)) {
            state = STATE_OUT;
            gameState.fadeOut();
        }
    }

    @Override public void render(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0f);

        batch.begin();

        batch.setOffset(0, 0);
        batch.draw(background, 0, 0);

        ColorFill.fill(0, 0, 800, 480, 0f, 0f, 0f, 0.3f, batch);

        // Title boxes are 266 wide, the same spacing as the tiles, so each title sits under its
        // tile.
        textBounds.x = 0;
        textBounds.y = 225;
        textBounds.width = 266;
        textBounds.height = 55;

        int index = firstGameIndex;
        for (int i = 0; i < 3; i++) {
            drawButtonFace(gameSprites[index]);

            atlas.queueText(0, 1, GAME_TITLES[index], 30, textBounds, 1, 0, 0, null);

            textBounds.x += textBounds.width;

            index++;
            if (index >= GAME_PACKAGES.length) index = 0;
        }

        drawButton(backButton);
    }

    @Override public void enter() {
        gameState.fadeIn();

        int index = firstGameIndex;
        // Places the visible tiles at x 58, 324 and 590, all at y 75; only these three get
        // positions, so update's hit tests rely on enter having run first.
        int x = 58;
        for (int i = 0; i < 3; i++) {
            gameSprites[index].x = x;
            gameSprites[index].y = 75;

            index++;
            if (index >= GAME_PACKAGES.length) index = 0;

            x += 266;
        }

        state = STATE_IN;
    }
}
