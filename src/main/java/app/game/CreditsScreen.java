package app.game;

import javax.microedition.khronos.opengles.GL10;

import app.core.GameContext;
import app.input.PointerState;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.Motion;
import app.input.ButtonHit;
import app.ui.Button;
import app.ui.TouchPoint;

/**
 * Credits screen with three states. enter() starts the fade-in in state 0. update() waits for the
 * animator to finish, and the back key or the back button moves to state 2. Once the animator
 * finishes again in state 2, screen 1 is requested.
 */
public class CreditsScreen extends BaseScreen {
	private final Button backButton;

	// 0 = fading in, 1 = showing, 2 = leaving
	private int state;

	private static final String[] credits = {
		"Ultra Rummy",
		"Version 1.86",
		"(C) Example Studio 2024",
		"",
		"Vector Playing Cards 3.0",
		"https://cards.example/open-source-vector-playing-cards/",
		"Copyright 2015 - Jordan Sample - jordan@mail.example",
		"Licensed under: LGPL 3.0 - https://www.gnu.org/licenses/lgpl-3.0.html"
	};

	public CreditsScreen(GameContext context, AssetLoader spriteBatch, final float scaleX, final float scaleY) {
		super(context, spriteBatch, scaleX, scaleY, true);

		this.background = this.imageLoader.load("gfx/game/table.png", true);
		this.backButton = new Button("gfx/title_screen/back_button.png", context.getTextureManager());
		this.backButton.x = 295;
		this.backButton.y = 365;
	}

	/**
	 * Runs only while the animator is unfinished. Finishing in state 0 allows input (state 1).
	 * Finishing in state 2 sets screen 1, which GameRenderer sees as a change and uses to swap
	 * screens after this frame.
	 */
	private void advanceTransition() {
		Motion animator = this.gameState.getAnimator();
		animator.advance();
		if (animator.isFinished()) {
			if (this.state == 0) {
				this.state = 1;
			} else if (this.state == 2) {
				this.gameState.setScreen(1);
			}
		}
	}

	@Override
	public void update() {
		PointerState pointer = this.context.getInput().getPointer();
		TouchPoint p = new TouchPoint(pointer.x, pointer.y, pointer.pressed);

		// Input is checked only once the transition has finished, so a press during a fade is
		// ignored.
		if (!this.gameState.getAnimator().isFinished()){
			this.advanceTransition();
		} else if (this.gameState.consumeBackPress() || ButtonHit.wasPressed(this.backButton, p)) {
			this.state = 2;
			this.gameState.fadeOut();
		}
	}

	@Override
	public void render(final GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		gl.glScalef(this.scaleX, this.scaleY, 0.0f);

		this.batch.begin();
		this.batch.setOffset(0, 0);
		this.batch.draw(this.background, 0, 0);
		ColorFill.fill(0, 0, 800, 480, 0, 0, 0, 0.3f, this.batch);

		// textBounds.y is advanced by the loop below, so it is reset every frame. Without the
		// reset, the lines would drift down a little more each frame.
		this.textBounds.x = 77;
		this.textBounds.y = 25;
		this.textBounds.width = 646;
		this.textBounds.height = 100;

		int yStride = this.atlas.getLineHeight(0, 20);

		// Each entry moves down one stride, including the empty string, which leaves a blank line
		// between the groups.
		for (String line : credits) {
			this.atlas.queueText(0, 1, line, 20, this.textBounds, 1, 1, 0, null);
			this.textBounds.y += yStride;
		}

		this.drawButton(this.backButton);
	}

	@Override
	public void enter() {
		this.gameState.fadeIn();

		this.state = 0;
	}
}
