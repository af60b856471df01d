/*
 * Runs a tap-through tutorial of fifteen pages drawn over the card table, and leaves for screen 1
 * after the last page or on a back press. update turns each tap into the next page index in step
 * (0 to 14) and uses phase to run the gameState motion when the screen opens and closes. render
 * switches on step to draw that page's mock table and queue its text, which the constructor wraps
 * once. Items drawn before the 30% black full-screen fill appear dimmed and items drawn after it
 * stand out. enter resets the motion, phase and step, so each visit starts on the first page.
 */
package app.game;

import javax.microedition.khronos.opengles.GL10;

import app.core.GameContext;
import app.input.PointerState;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.GlyphQuad;
import app.text.Motion;
import app.ui.Button;
import app.ui.TouchPoint;

public class TutorialScreen extends BaseScreen
{
    /**
     * Twenty-one captions for fifteen pages: some pages show two or three captions, so a caption's
     * index is not its page number (for example page 6 shows captions 9 and 10).
     */
    private static final String[] TEXTS =
    {
        "The objective of the game is to use all the cards in your hand to build sets of 3 or 4 of a kind, or runs of the same suit.",
        "At the start of the game, every player is dealt 7 cards, except for one player who is dealt 8.",
        "(Tap to continue)",
        "The player with 8 cards goes first.",
        "This player must choose a card to discard from their hand, by tapping on the card. This card will be placed face up in the discard pile.",
        "The next player can then either take the card that the previous player discarded, or take an unknown card from the pickup pile.",
        "This player must then choose which of their cards they wish to discard. Once they have done this, the turn will pass to the next player.",
        "Play will continue in this fashion until someone wins.",
        "The first player to build sets of 3 or 4 of a kind or a run of the same suit is the winner.",
        "Note that when building a run, aces can be either high or low, but they cannot wrap, so you cannot build Nine, Ten, Jack, Queen, King, Ace, Two for example.",
        "The joker card is free.",
        "The text between the pickup and discard pile indicates when it is your turn.",
        "When the text says Your Turn, it is your turn to play, otherwise, you must wait. Your cards are always at the bottom of the screen.",
        "You can either play the game against the CPU, or against other players online.",
        "When playing online, you can either play a public game, or create a private game for your friends.",
        "To play a public game, tap Play Online, and then tap on Join Public Game.",
        "To play a private game, you can either join a friend's game, or set up a game for them to join.",
        "To create a private game, tap on Play Online, and then tap on Create Private Game. You will then need to enter a name for your game.",
        "Your friends will need to know this name to join your game.",
        "To join a private game, tap on Play Online, then tap on Join Private Game, and then enter the name of the game you wish to join.",
        "To change your name in online mode, tap on Options, then tap the box at the top of the screen."
    };

    /**
     * The current page, from 0 to 14. update never leaves it above 14, and render draws page 14
     * through its default branch.
     */
    private int step;

    /**
     * The two turn-indicator images, drawn alone between the pickup and discard piles on pages 7
     * and 8.
     */
    private final GlyphQuad waitIcon;
    private final GlyphQuad yourTurnIcon;

    /**
     * All three buttons share one position, which works because no page draws more than one of
     * them.
     */
    private final Button joinPublicButton;
    private final Button createPrivateButton;
    private final Button joinPrivateButton;

    private final GlyphQuad nameBox;

    /**
     * Index i holds the image loaded from file i+1, so index 0 comes from 1.png and index 52 from
     * 53.png.
     */
    private final GlyphQuad[] cardImages;
    private final GlyphQuad cardBack;

    /**
     * Each caption is wrapped once here, after translation, so render only queues the ready string
     * on every frame.
     */
    private final String[] wrappedTexts;

    /**
     * Loads every image the pages draw and prepares the captions, so render never loads anything.
     */
    public TutorialScreen(GameContext ctx, AssetLoader assets, float sx, float sy)
    {
        super(ctx,assets,sx,sy,true);

        background = imageLoader.load("gfx/game/table.png",true);

        waitIcon = imageLoader.load("gfx/game/wait.png",true);
        yourTurnIcon = imageLoader.load("gfx/game/your_turn.png",true);

        joinPublicButton = new Button("gfx/title_screen/join_public_game_button.png",context.getTextureManager());
        joinPublicButton.x = 295;
        joinPublicButton.y = 149;

        createPrivateButton = new Button("gfx/title_screen/create_private_game_button.png",context.getTextureManager());
        createPrivateButton.x = 295;
        createPrivateButton.y = 149;

        joinPrivateButton = new Button("gfx/title_screen/join_private_game_button.png",context.getTextureManager());
        joinPrivateButton.x = 295;
        joinPrivateButton.y = 149;

        nameBox = imageLoader.load("gfx/title_screen/player_name_box.png",true);

        // Fifty-three face images are loaded in order, and render picks them by fixed index.
        cardImages = new GlyphQuad[53];
        for(int i=0; i<cardImages.length; i++) cardImages[i] = imageLoader.load("gfx/game/"+(i+1)+".png",true);
        cardBack = imageLoader.load("gfx/game/back_1.png",true);

        wrappedTexts = new String[TEXTS.length];
        // These bounds are set for wrapping only. render sets all four fields again before each
        // caption, so this height of 160 does not carry over.
        textBounds.x = 77;
        textBounds.y = 25;
        textBounds.width = 646;
        textBounds.height = 160;

        // Only element 0 of the array that wrapText returns is kept as the caption's text.
        for(int i=0; i<TEXTS.length; i++) wrappedTexts[i] = atlas.wrapText(0,ctx.getEffects().translate(TEXTS[i]),20,textBounds)[0];
    }

    /**
     * Handles input for one frame. While the motion is still running it only advances the motion
     * and ignores taps and back presses, so a page cannot turn during the entry or exit.
     */
    @Override
    public void update()
    {
        // A new TouchPoint is built from the pointer state on every frame. The existing checks
        // below decide whether it counts as a tap.
        PointerState p = context.getInput().getPointer();
        TouchPoint touch = new TouchPoint(p.x,p.y,p.pressed);

        // The motion check comes first, so once the exit starts with phase 2 and the fade-out,
        // further input is skipped until advanceTransition hands over.
        if(!gameState.getAnimator().isFinished())
        {
            advanceTransition();
            return;
        }

        // Same hand-over as tapping past the last page: phase 2 plus the fade-out.
        if(gameState.consumeBackPress())
        {
            phase = 2;
            gameState.fadeOut();
            return;
        }

        // -500 marks a missing pointer position
        if(!touch.dragging && touch.x!=-500 && touch.y!=-500)
        {
            // The step grows on every update that sees a tap; a tap is handed out on one update
            // only, once the finger lifts, so a held press turns no further pages.
            step++;
            // A tap on page 14 pushes step to 15. It is put back to 14 in the same update, so
            // render never sees 15 and keeps showing the last page during the fade.
            if(step>14)
            {
                step = 14;
                phase = 2;
                gameState.fadeOut();
            }
        }
    }

    /**
     * Resets the shared motion and starts again on page 0 in phase 0, so returning to the tutorial
     * plays the opening motion again from the first page.
     */
    @Override
    public void enter()
    {
        gameState.reset();
        phase = 0;
        step = 0;
    }

    // Phase 0 switches to 1 once the motion ends; phase 2 hands over to the next state
    private void advanceTransition()
    {
        Motion m = gameState.getAnimator();
        // The motion advances once per update call while it is unfinished, so its length is
        // counted in updates.
        m.advance();

        if(m.isFinished())
        {
            // Only phases 0 and 2 react when the motion ends. In phase 1 the motion is already
            // finished, so update never reaches this call.
            if(phase==0) phase = 1;
            else if(phase==2) gameState.setScreen(1);
        }
    }

    /**
     * Draws the current page in an 800 by 480 layout. Every branch sets all four textBounds fields
     * before its first caption, because the constructor and the earlier += 107 offsets leave other
     * values in the shared bounds.
     */
    @Override
    public void render(GL10 gl)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // The scale maps the fixed 800 by 480 coordinates used below onto the real screen size.
        gl.glScalef(scaleX,scaleY,0f);

        batch.begin();
        batch.setOffset(0,0);

        batch.draw(background,0,0);

        // Each case draws its page back to front. Piles and hands drawn before ColorFill.fill end
        // up dimmed, and those drawn after it appear at full brightness as the page's focus.
        switch(step)
        {
        // Page 0 shows captions 0, 1 and 2, with a row of seven cards 70 apart at y 135 between
        // them and no table layout.
        case 0:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[0],20,textBounds,1,1,0f,null);

            batch.draw(cardImages[5],155,135);
            batch.draw(cardImages[18],225,135);
            batch.draw(cardImages[31],295,135);
            batch.draw(cardImages[48],365,135);
            batch.draw(cardImages[49],435,135);
            batch.draw(cardImages[50],505,135);
            batch.draw(cardImages[51],575,135);

            textBounds.x = 77;
            textBounds.y = 240;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[1],20,textBounds,1,1,0f,null);

            // The second caption sits one box height lower: 240 + 107 = 347.
            textBounds.y += 107;
            atlas.queueText(0,1,wrappedTexts[2],20,textBounds,1,1,0f,null);
            break;

        // Page 1 draws the layout used by the table pages: two columns of seven backs 41 apart (y
        // 69 to 315) at x 33 and 698, a top row of seven 80 apart (x 125 to 605), and a single
        // back at 291,192.
        case 1:
            batch.draw(cardBack,291,192);
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,110);
            batch.draw(cardBack,33,151);
            batch.draw(cardBack,33,192);
            batch.draw(cardBack,33,233);
            batch.draw(cardBack,33,274);
            batch.draw(cardBack,33,315);
            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);
            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            // Everything above is dimmed. The eight cards drawn after the caption stay bright,
            // spaced 69 apart so that 125 + 7 × 69 = 608 fits the eighth card.
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[3],20,textBounds,1,1,0f,null);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],194,354);
            batch.draw(cardImages[4],263,354);
            batch.draw(cardImages[30],332,354);
            batch.draw(cardImages[7],401,354);
            batch.draw(cardImages[20],470,354);
            batch.draw(cardImages[8],539,354);
            batch.draw(cardImages[35],608,354);
            break;

        // Page 2 uses the same layout, now with seven bottom cards 80 apart drawn bright, and card
        // index 8 moved out of that hand to 440,192 next to the back at 291,192.
        case 2:
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,110);
            batch.draw(cardBack,33,151);
            batch.draw(cardBack,33,192);
            batch.draw(cardBack,33,233);
            batch.draw(cardBack,33,274);
            batch.draw(cardBack,33,315);

            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);

            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            batch.draw(cardBack,291,192);

            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[4],20,textBounds,1,1,0f,null);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],205,354);
            batch.draw(cardImages[4],285,354);
            batch.draw(cardImages[30],365,354);
            batch.draw(cardImages[7],445,354);
            batch.draw(cardImages[20],525,354);
            batch.draw(cardImages[35],605,354);

            batch.draw(cardImages[8],440,192);
            break;

        // Page 3 dims the right column, the top row and the bottom hand. It then draws the 440,192
        // card, the 291,192 back and the left column after the fill, so those stand out.
        case 3:
            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);

            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],205,354);
            batch.draw(cardImages[4],285,354);
            batch.draw(cardImages[30],365,354);
            batch.draw(cardImages[7],445,354);
            batch.draw(cardImages[20],525,354);
            batch.draw(cardImages[35],605,354);

            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[5],20,textBounds,1,1,0f,null);

            batch.draw(cardImages[8],440,192);
            batch.draw(cardBack,291,192);
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,110);
            batch.draw(cardBack,33,151);
            batch.draw(cardBack,33,192);
            batch.draw(cardBack,33,233);
            batch.draw(cardBack,33,274);
            batch.draw(cardBack,33,315);
            break;

        // Page 4 leaves out the card at 440,192 and draws eight bright backs in the left column,
        // 36 apart so they fit the same span: 69 + 7 × 36 = 321.
        case 4:
            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);

            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],205,354);
            batch.draw(cardImages[4],285,354);
            batch.draw(cardImages[30],365,354);
            batch.draw(cardImages[7],445,354);
            batch.draw(cardImages[20],525,354);
            batch.draw(cardImages[35],605,354);

            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[6],20,textBounds,1,1,0f,null);

            batch.draw(cardBack,291,192);
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,105);
            batch.draw(cardBack,33,141);
            batch.draw(cardBack,33,177);
            batch.draw(cardBack,33,213);
            batch.draw(cardBack,33,249);
            batch.draw(cardBack,33,285);
            batch.draw(cardBack,33,321);
            break;

        // Page 5 draws the whole table with index 31 at 440,192, all of it before the fill and so
        // all dimmed, under two captions at y 25 and 132.
        case 5:
            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);

            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],205,354);
            batch.draw(cardImages[4],285,354);
            batch.draw(cardImages[30],365,354);
            batch.draw(cardImages[7],445,354);
            batch.draw(cardImages[20],525,354);
            batch.draw(cardImages[35],605,354);

            batch.draw(cardImages[31],440,192);

            batch.draw(cardBack,291,192);
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,110);
            batch.draw(cardBack,33,151);
            batch.draw(cardBack,33,192);
            batch.draw(cardBack,33,233);
            batch.draw(cardBack,33,274);
            batch.draw(cardBack,33,315);

            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[7],20,textBounds,1,1,0f,null);

            // 25 + 107 = 132 places caption 8 right under caption 7.
            textBounds.y += 107;
            atlas.queueText(0,1,wrappedTexts[8],20,textBounds,1,1,0f,null);
            break;

        // Page 6 has no table. It shows caption 9 over a row of seven cards 70 apart at y 135,
        // then caption 10 with one card drawn below it at 365,354.
        case 6:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[9],20,textBounds,1,1,0f,null);

            batch.draw(cardImages[8],155,135);
            batch.draw(cardImages[9],225,135);
            batch.draw(cardImages[10],295,135);
            batch.draw(cardImages[11],365,135);
            batch.draw(cardImages[12],435,135);
            batch.draw(cardImages[0],505,135);
            batch.draw(cardImages[1],575,135);

            textBounds.x = 77;
            textBounds.y = 240;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[10],20,textBounds,1,1,0f,null);

            batch.draw(cardImages[52],365,354);
            break;

        // Page 7 dims the whole table and draws only waitIcon bright at 360,192, between the piles
        // at 291 and 440.
        case 7:
            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);

            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],205,354);
            batch.draw(cardImages[4],285,354);
            batch.draw(cardImages[30],365,354);
            batch.draw(cardImages[7],445,354);
            batch.draw(cardImages[20],525,354);
            batch.draw(cardImages[35],605,354);

            batch.draw(cardImages[31],440,192);

            batch.draw(cardBack,291,192);
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,110);
            batch.draw(cardBack,33,151);
            batch.draw(cardBack,33,192);
            batch.draw(cardBack,33,233);
            batch.draw(cardBack,33,274);
            batch.draw(cardBack,33,315);

            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[11],20,textBounds,1,1,0f,null);

            batch.draw(waitIcon,360,192);
            break;

        // Page 8 draws yourTurnIcon at the same spot as page 7's icon, and also draws the bottom
        // hand after the fill so it stays bright.
        case 8:
            batch.draw(cardBack,698,69);
            batch.draw(cardBack,698,110);
            batch.draw(cardBack,698,151);
            batch.draw(cardBack,698,192);
            batch.draw(cardBack,698,233);
            batch.draw(cardBack,698,274);
            batch.draw(cardBack,698,315);

            batch.draw(cardBack,125,30);
            batch.draw(cardBack,205,30);
            batch.draw(cardBack,285,30);
            batch.draw(cardBack,365,30);
            batch.draw(cardBack,445,30);
            batch.draw(cardBack,525,30);
            batch.draw(cardBack,605,30);

            batch.draw(cardImages[31],440,192);

            batch.draw(cardBack,291,192);
            batch.draw(cardBack,33,69);
            batch.draw(cardBack,33,110);
            batch.draw(cardBack,33,151);
            batch.draw(cardBack,33,192);
            batch.draw(cardBack,33,233);
            batch.draw(cardBack,33,274);
            batch.draw(cardBack,33,315);

            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[12],20,textBounds,1,1,0f,null);

            batch.draw(yourTurnIcon,360,192);

            batch.draw(cardImages[13],125,354);
            batch.draw(cardImages[15],205,354);
            batch.draw(cardImages[4],285,354);
            batch.draw(cardImages[30],365,354);
            batch.draw(cardImages[7],445,354);
            batch.draw(cardImages[20],525,354);
            batch.draw(cardImages[35],605,354);
            break;

        // Pages 9, 10, 11 and 13 are text over the dimmed background, with no table. Pages 10, 12
        // and 13 add one button at the shared 295,149 position.
        case 9:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[13],20,textBounds,1,1,0f,null);

            textBounds.y += 107;
            atlas.queueText(0,1,wrappedTexts[14],20,textBounds,1,1,0f,null);
            break;

        case 10:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[15],20,textBounds,1,1,0f,null);

            drawButton(joinPublicButton);
            break;

        case 11:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[16],20,textBounds,1,1,0f,null);
            break;

        // Page 12 puts captions 17 and 18 in the upper and lower boxes, with the button between
        // them.
        case 12:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[17],20,textBounds,1,1,0f,null);

            drawButton(createPrivateButton);

            textBounds.x = 77;
            textBounds.y = 240;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[18],20,textBounds,1,1,0f,null);
            break;

        case 13:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[19],20,textBounds,1,1,0f,null);

            drawButton(joinPrivateButton);
            break;

        // The default branch draws page 14, the only value of step above 13 that update allows.
        default:
            ColorFill.fill(0,0,800,480,0f,0f,0f,0.3f,batch);

            textBounds.x = 77;
            textBounds.y = 25;
            textBounds.width = 646;
            textBounds.height = 107;
            atlas.queueText(0,1,wrappedTexts[20],20,textBounds,1,1,0f,null);

            // The box sits at 262,149, and the text bounds below match it so the fixed name string
            // is laid out inside the box at size 30 instead of the caption size of 20.
            batch.draw(nameBox,262,149);

            textBounds.x = 262;
            textBounds.y = 149;
            textBounds.width = 275;
            textBounds.height = 68;
            atlas.queueText(0,1,"Charlotte",30,textBounds,1,1,0f,null);
            break;
        }
    }
}
