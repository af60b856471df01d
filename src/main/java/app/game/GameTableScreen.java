/*
 * Runs the card-table screen in two modes: against CPU players through a SpiderGame, or online
 * through a CardGame fed by a server connection. A single integer state drives update. The screen
 * fades in, shows a ready or synching phase, plays, shows a result dialog, then fades out to
 * screen 1. A quit prompt and a connection-lost dialog can sit on top. Online, a background thread
 * started by startReceiver parses the handshake into pendingCards and playerNames, then queues
 * later server lines in incomingMessages; update drains them under those lists' locks. render
 * draws the piles for either mode and picks overlays by state, and enter resets everything before
 * each visit.
 */
package app.game;

import app.activity.MainActivity;
import app.input.ButtonHit;
import app.collision.HitTest;
import app.core.GameContext;
import app.input.PointerState;
import app.net.Connection;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.GlyphQuad;
import app.text.Motion;
import app.ui.Button;
import app.ui.TouchPoint;
import e2.Random;
import game.Card;
import game.CardGame;
import game.SpiderGame;
import game.Tableau;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.microedition.khronos.opengles.GL10;

/**
 * Screen whose drawing is scaled by scaleX and scaleY; the hard-coded positions below are in the
 * layout space whose dimming overlays span 0,0 to 800,480.
 */
public class GameTableScreen extends BaseScreen {

    /**
     * Volatile because the receiver thread writes 6 while the render thread reads it. Values used
     * here: 0 fading in, 1 ready or synching, 2 dealing, 3 playing, 4 result dialog, 5 waiting for
     * the local table to report READY, 6 connection lost, 7 fading out.
     */
    private volatile int state;
    /**
     * Opened and closed only while state is 3, but the mode update keeps running underneath while
     * it is shown.
     */
    private boolean quitPrompt;
    
    /**
     * Seat number from handshake field 1, later handed to setUpGame.
     */
    private int firstPlayer;
    /**
     * Update calls left in local state 1 before the deal; set to 60 by enter and by state 5.
     */
    private int countdown;
    /**
     * Wall-clock milliseconds at which the current turn timer runs out, set from the handshake
     * timeout or from an action-12 message.
     */
    private long deadline;
    private String countdownText;
    /**
     * Whole seconds to the deadline, recomputed each update on the local turn; render shows
     * countdownText instead of the turn image once this is 30 or less.
     */
    private long secondsLeft;
    /**
     * Last value turned into text, so the string is rebuilt only when the second changes.
     */
    private long lastSeconds;
    /**
     * Chosen once per visit in enter, so every face-down card in a game uses the same back.
     */
    private int backIndex;
    
    /**
     * Indexed by card id; file number is id+1, and slot 52 holds the joker face.
     */
    private final GlyphQuad[] cardImages;
    private final GlyphQuad[] backImages;
    private final GlyphQuad readyImage;
    private final GlyphQuad synchingImage;
    private final GlyphQuad youWinImage;
    private final GlyphQuad youLoseImage;
    private final GlyphQuad quitImage;
    private final GlyphQuad waitImage;
    private final GlyphQuad yourTurnImage;
    private final GlyphQuad connectionLostImage;
    
    private final Button okButton;
    private final Button yesButton;
    private final Button noButton;
    private final Button exitButton;
    
    private final SpiderGame localTable;
    private final CardGame netTable;
    /**
     * Guarded by its own monitor: the receiver thread appends raw server lines and updateNet
     * removes one per update.
     */
    private final List<String> incomingMessages;
    /**
     * Cards dealt by the handshake. Its lock also makes firstPlayer, playerNames and deadline,
     * written by the receiver thread before it adds cards, visible to updateNet when it sees the
     * list non-empty.
     */
    private final List<Card> pendingCards;
    /**
     * Four seats; the handshake is refused if it names more players than this.
     */
    private final String[] playerNames;
    private final String myName;
    
    public GameTableScreen(GameContext context, AssetLoader assets, float scaleX, float scaleY) {
        super(context, assets, scaleX, scaleY, true);
        background = imageLoader.load("gfx/game/table.png", true);
        // 53 face textures loaded from files 1 to 53.
        cardImages = new GlyphQuad[53];
        
        for (int i = 0; i < cardImages.length; i++) {
            cardImages[i] = imageLoader.load("gfx/game/" + (i+1) + ".png", true);
        }
        
        backImages = new GlyphQuad[5];
        
        for (int i = 0; i < backImages.length; i++) {
            backImages[i] = imageLoader.load("gfx/game/back_" + i + ".png", true);
        }
        
        readyImage = imageLoader.load("gfx/game/ready.png", true);
        synchingImage = imageLoader.load("gfx/game/synching.png", true);
        youWinImage = imageLoader.load("gfx/game/you_win.png", true);
        youLoseImage = imageLoader.load("gfx/game/you_lose.png", true);
        quitImage = imageLoader.load("gfx/game/quit.png", true);
        waitImage = imageLoader.load("gfx/game/wait.png", true);
        yourTurnImage = imageLoader.load("gfx/game/your_turn.png", true);
        connectionLostImage = imageLoader.load("gfx/game/connection_lost.png", true);
        // Button positions are in the layout space; ok, yes and no sit in the middle for the
        // dialogs, exit in the top-right corner.
        okButton = new Button("gfx/game/ok_button.png", context.getTextureManager());
        okButton.x = 295;
        okButton.y = 247;
        yesButton = new Button("gfx/game/yes_button.png", context.getTextureManager());
        yesButton.x = 295;
        yesButton.y = 206;
        noButton = new Button("gfx/game/no_button.png", context.getTextureManager());
        noButton.x = 295;
        noButton.y = 296;
        exitButton = new Button("gfx/game/exit_button.png", context.getTextureManager());
        exitButton.x = 748;
        exitButton.y = 4;
        localTable = new SpiderGame(context);
        netTable = new CardGame(context);
        incomingMessages = new ArrayList<String>();
        pendingCards = new ArrayList<Card>();
        playerNames = new String[4];
        myName = context.getEffects().translate("You");
    }
    
    /**
     * Local-mode state machine, run once per update after the fade has finished.
     */
    private void updateLocal(TouchPoint point) {
        switch(state) {
        case 1:
            // 60 update calls of showing the ready image before the deal.
            countdown--;
            
            if (countdown <= 0) {
                localTable.newGame();
                state = 2;
            }
            
            break;
            
        case 2:
            // Lets the dealing run until the table reports play or the player's turn.
            localTable.update();
            
            if (localTable.getState() == SpiderGame.PLAYING 
                    || localTable.getState() == SpiderGame.LOCAL_TURN) {
                state = 3;
            }
            
            break;
            
        case 3:
            // Taps count only on the player's own turn and not mid-drag; CPU turns advance through
            // update alone.
            if (localTable.getState() == SpiderGame.LOCAL_TURN && !point.dragging) {
                handleClick(point);
            }
            
            localTable.update();
            
            if (localTable.getState() == SpiderGame.GAME_OVER) {
                state = 4;
            }
            
            break;
            
        case 4:
            // The result is recorded only when OK is pressed, and the return skips the break so
            // nothing else runs this frame.
            if (ButtonHit.wasPressed(okButton, point)) {
                settings.recordResult(localTable.isWon());
                state = 7;
                gameState.fadeOut();
                return;
            }
            
            break;
            
        case 5:
            // Keeps updating until the table reaches READY, then restarts the 60-call ready
            // countdown.
            localTable.update();
            
            if (localTable.getState() == SpiderGame.READY) {
                countdown = 60;
                state = 1;
            }
        }
    }
    
    /**
     * Online state machine. States 6 and 4 only wait for OK. Otherwise it applies at most one
     * queued server message, advances the table, and reacts to the table's own state.
     */
    private void updateNet(TouchPoint point) {
        if (state == 6) {
            if (ButtonHit.wasPressed(okButton, point)) {
                state = 7;
                gameState.fadeOut();
                return;
            }
        }
        else if (state == 4) {
            if (ButtonHit.wasPressed(okButton, point)) {
                settings.recordResult(netTable.isWon());
                state = 7;
                gameState.fadeOut();
                return;
            }
        }
        else {
            // Check message queue first
            if (netTable.isReady() && !netTable.isAnimating()) {
                // Waiting until the table is ready and idle makes remote moves play out one at a
                // time rather than all in one frame.
                synchronized (incomingMessages) {
                    if (!incomingMessages.isEmpty()) {
                        String msg = incomingMessages.remove(0);
                        context.getLog().log("Received message: " + msg);
                        // Messages are colon-separated with a numeric type first; every move is
                        // applied to the table of the player whose turn it is.
                        String parts[] = msg.split(":");
                        Tableau table = netTable.getCurrentPlayer();
        
                        switch (Integer.parseInt(parts[0])) {
                        // "4:1" draws from the stock and "4:0" from the other pile, the same flag
                        // handleClick sends with sendSide.
                        case 4:
                            boolean fromStock = Integer.parseInt(parts[1]) == 1;
                            table.drawFrom(fromStock);
                            break;
                        case 5:
                            int cardPos = Integer.parseInt(parts[1]);
                            table.pickCardAt(cardPos);
                            break;
                        
                        case 7:
                            // For "7:12:45" the action is handled and the deadline becomes 45
                            // seconds from now, with the text cleared until updateCountdown
                            // refills it.
                            int actionType = Integer.parseInt(parts[1]);
                            netTable.handleAction(actionType);
    
                            // Event 12 carries a timeout in seconds
                            if (actionType == 12) {
                                long currentTime = System.currentTimeMillis();
                                long timeout = Long.parseLong(parts[2]);
                                deadline = currentTime + timeout * 1000;
                                countdownText = "";
                            }
    
                            break;
                        case 14:
                            // "14:n" picks the card at position n; a longer message carries a full
                            // table state for loadState. Both cases then finish the move and
                            // report the turn done.
                            if (parts.length == 2) {
                                int card = Integer.parseInt(parts[1]);
                                table.pickCardAt(card);
                            }
                            else if (parts.length > 2) {
                                netTable.loadState(parts);
                            }
                            
                            table.applyMove();
                            netTable.requestDraw();
                            sendTurnDone();
                        }
                    }
                }
            }
            
            // The table advances every update, whether or not a message was applied.
            netTable.update();
            
            switch (netTable.getState()) {
            case 0:
                synchronized (pendingCards) {
                    // Waits until the receiver thread has delivered the dealt cards, then sets up
                    // the game and enters play.
                    if (!pendingCards.isEmpty()) {
                        netTable.setUpGame(firstPlayer, gameState.getPlayerCount(), playerNames,  pendingCards);
                        state = 3;
                    }
                }
                
                break;
                
            case 4:
                // Table state 4 is the local player's turn: the timer text is refreshed and taps
                // are handled.
                updateCountdown();
                
                if (!point.dragging) {
                    handleClick(point);
                }
                
                // When the local player's turn completes, the server is told, matching what
                // happens after a type-14 message.
                if (netTable.getCurrentPlayer().finishTurn()) {
                    netTable.requestDraw();
                    sendTurnDone();
                }
                
                break;
            
            case 7:
                // The table's game-over state opens the result dialog.
                state = 4;
            }
        }
    }
    
    /**
     * Draws one card face or back at its position and angle. It skips the held card while that
     * card is flagged selected, so the caller can draw it last, on top of every pile. Calling with
     * a null second argument draws the card unconditionally.
     */
    private void drawCard(Card card, Card selectedCard) {
        if (!card.equals(selectedCard) || (selectedCard != null 
                && !selectedCard.selected && card.equals(selectedCard))) {
            batch.setRotation(card.angle);
            
            if (card.isFaceUp()) {
                if (card.joker) {
                    batch.draw(cardImages[52], (int) card.posX, (int) card.posY);
                }
                else {
                    // Card id indexes the face array directly; jokers use the extra last slot.
                    batch.draw(cardImages[card.id], (int) card.posX, (int) card.posY);
                }
            }
            else {
                batch.draw(backImages[backIndex], (int) card.posX, (int) card.posY);
            }
        }
    }
    
    private void sendTurnDone() {
        context.getConnection().sendTurnDone();
    }
    
    /**
     * Advances the fade each update while it runs and, once it ends, moves on from state 0 or 7.
     */
    private void advanceTransition() {
        Motion fade = gameState.getAnimator();
        fade.advance();
        
        if (fade.isFinished()) {
            switch (state) {
            case 0:
                // Online play opens the receiver thread only after the fade-in completes; until
                // cards arrive, state 1 shows the synching image.
                state = 1;
                
                if (gameState.getMode() == 1) {
                    startReceiver();
                }
                
                break;
                
            case 7:
                // Leaving always drops the connection and returns to screen 1. If a reconnect is
                // pending, message 2 is posted to the activity's handler.
                context.getConnection().disconnect();
                gameState.setScreen(1);
                
                if (gameState.isReconnectPending()) {
                    gameState.setReconnecting(true);
                    MainActivity.handler.sendEmptyMessage(2);
                }
            }
        }
    }
    
    /**
     * Background thread that owns the connection. Any failure sets state 6, which shows the
     * connection-lost dialog.
     */
    private void startReceiver() {
        new Thread() {
            @Override
            public void run() {
                Connection conn = context.getConnection();
                conn.connect();
                
                if (!conn.isConnected()) {
                    state = 6;
                    return;
                }
                
                // The first line is the handshake: a leading field, seat, player count, one name
                // per player, timeout seconds, then dealt card numbers.
                String resp = conn.readLine();
                
                if (!conn.isConnected()) {
                    state = 6;
                    return;
                }
                
                String parts[] = resp.split(":");
                
                // Five fields is the least a handshake can have, such as two fields, the count 0,
                // the timeout and one card.
                if (parts.length < 5) {
                    conn.disconnect();
                    state = 6;
                    return;
                }
                
                int player = Integer.parseInt(parts[1]);
                firstPlayer = player;
                int players = Integer.parseInt(parts[2]);
                
                // Names occupy fields 3 to 2+players and the timeout the next field, so at least
                // 4+players fields are needed. For example, "0:1:2:Ann:Bob:30:5:12" puts the names
                // at fields 3 and 4, timeout 30 at field 5, and cards 5 and 12 after.
                if (players < 0 || players > playerNames.length
                        || parts.length < 4 + players) {
                    conn.disconnect();
                    state = 6;
                    return;
                }
                
                gameState.setPlayerCount(players);
                
                // Parse player names
                int j = 3;
                
                for (int i = 0; i < gameState.getPlayerCount(); i++, j++) {
                    playerNames[i] = parts[j];
                }
                
                synchronized (pendingCards) {
                    long currentTime = System.currentTimeMillis();
                    long timeout = Long.parseLong(parts[j++]);
                    deadline = currentTime + timeout * 1000;
                    countdownText = "";
                    int card;
                    
                    // Every field after the timeout is read as a card number.
                    while (j < parts.length) {
                        card = Integer.parseInt(parts[j++]);
                        Card c = new Card(card);
                        pendingCards.add(c);
                    }
                }
                
                // Reads server lines for the rest of the connection, queuing each one; it ends
                // only when a poll returns nothing and the connection is gone.
                while (true) {
                    String in = conn.pollMessage();
                    
                    if (in != null) {
                        synchronized (incomingMessages) {
                            incomingMessages.add(in);
                        }
                    }
                    else if (!conn.isConnected()) {
                        state = 6;
                        break;
                    }
                }
            }
        }.start();
    }
    
    /**
     * Turns a tap into a move on the active table and, online, reports it to the server. It does
     * nothing while a card is already held.
     */
    private void handleClick(TouchPoint point) {
        Tableau table;
        
        if (gameState.getMode() == 1) {
            table = netTable.getCurrentPlayer();
        }
        else {
            table = localTable.getCurrentStack();
        }
        
        Set<Card> handCards = table.getCards();
        
        if (table.getHeldCard() == null) {
            // With exactly seven cards the tap is read as a draw: a 5-by-5 box at the pointer is
            // tested against the card-sized 69-by-96 pile rectangles at x 291 and x 440.
            if (handCards.size() == 7) {
                if (HitTest.overlaps(point.x, point.y, 5, 5, 291, 192, 69, 96)) {
                    boolean fromStock = true;
                    
                    // The draw is sent only if the table accepted it, so the peer replays just the
                    // moves that happened.
                    if (table.drawFrom(fromStock) && gameState.getMode() == 1) {
                        context.getConnection().sendSide(fromStock);
                    }
                }
                else if (HitTest.overlaps(point.x, point.y, 5, 5, 440, 192, 69, 96)) {
                    boolean fromStock = false;
                    
                    if (table.drawFrom(fromStock) && gameState.getMode() == 1) {
                        context.getConnection().sendSide(fromStock);
                    }
                }
            }
            else {
                // Otherwise the index counts cards in the set's iteration order until the first
                // hit. That same index goes to pickCardAt and to sendPick, and the receiving side
                // applies it with pickCardAt.
                int cardPos = -1;
                int index = 0;
                
                for (Card card : handCards) {
                    if (HitTest.overlaps(point.x, point.y, 5, 5, (int) card.posX,
                            (int) card.posY, 69, 96)) {
                        cardPos = index;
                        break;
                    }
                    
                    index++;
                }

                if (cardPos != -1) {
                    table.pickCardAt(cardPos);
                    
                    if (gameState.getMode() == 1) {
                        context.getConnection().sendPick(cardPos);
                    }
                }
            }
        }
    }
    
    /**
     * Integer division truncates toward zero. For example, 2500 ms left gives 2, and -1500 ms
     * gives -1, which is shown as "0".
     */
    private void updateCountdown() {
        long currentTime = System.currentTimeMillis();
        secondsLeft = (deadline - currentTime) / 1000;
        
        if (lastSeconds != secondsLeft) {
            lastSeconds = secondsLeft;
            countdownText = secondsLeft < 0 ? "0" : String.valueOf(secondsLeft);
        }
    }
    
    /**
     * Builds the tap from the pointer, then either advances the fade or, once it is finished,
     * handles the quit prompt and runs the mode's state machine.
     */
    @Override
    public void update() {
        PointerState touch = context.getInput().getPointer();
        TouchPoint point = new TouchPoint(touch.x, touch.y, touch.pressed);
        
        if (gameState.getAnimator().isFinished()) {
            if (quitPrompt) {
                // Yes quits from any state, skipping the game's result recording.
                if (ButtonHit.wasPressed(yesButton, point)) {
                    state = 7;
                    gameState.fadeOut();
                    return;
                }
                else if (ButtonHit.wasPressed(noButton, point)) {
                    quitPrompt = false;
                }
            }
            
            // The back press is consumed first on every update, so the exit button is checked only
            // when no back press was pending.
            if (gameState.consumeBackPress() || ButtonHit.wasPressed(exitButton, point)) {
                if (state == 3) {
                    quitPrompt = !quitPrompt;
                }
            }
            
            if (gameState.getMode() == 0) {
                updateLocal(point);
            }
            else {
                updateNet(point);
            }
        }
        else {
            advanceTransition();
        }
    }

    /**
     * Draws the whole frame each call, scaling the fixed layout to the screen.
     */
    @Override
    public void render(GL10 gl) {
     // Clear screen
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0.0f);
        batch.begin();
        batch.setOffset(0, 0);
        
        // Draw background image
        batch.draw(background, 0, 0);
        
        if (gameState.getMode() == 0) {
            // The turn indicator shows during play and during the fade-out.
            if (state == 3 || state == 7) {
                if (localTable.getState() == SpiderGame.LOCAL_TURN) {
                    batch.draw(yourTurnImage, 360, 192);
                }
                else {
                    batch.draw(waitImage, 360, 192);
                }
            }
            
            // Draw player names
            textBounds.x = 291;
            textBounds.y = 126;
            textBounds.width = 218;
            textBounds.height = 33;
            // CPU labels sit on the top edge and, as vertical text rotated 90 degrees, down the
            // left and right edges.
            atlas.queueText(0, 1, "CPU", 20, textBounds, 1, 1, 0, null);
            textBounds.x = 102;
            textBounds.y = 126;
            textBounds.width = 23;
            textBounds.height = 228;
            atlas.queueText(0, 1, "C\nP\nU", 20, textBounds, 1, 1, 90, null);
            textBounds.x = 674;
            textBounds.y = 126;
            textBounds.width = 23;
            textBounds.height = 228;
            atlas.queueText(0, 1, "C\nP\nU", 20, textBounds, 1, 1, 90, null);
            
            // For Arabic the player's own name is drawn larger and slightly higher.
            if (context.getLocale().getLanguage().equals("ar")) {
                textBounds.x = 291;
                textBounds.y = 314;
                textBounds.width = 218;
                textBounds.height = 33;
                atlas.queueText(0, 1, myName, 30, textBounds, 1, 1, 0, null);
            }
            else {
                textBounds.x = 291;
                textBounds.y = 321;
                textBounds.width = 218;
                textBounds.height = 33;
                atlas.queueText(0, 1, myName, 20, textBounds, 1, 1, 0, null);
            }
            
            atlas.drawQueued();
            
            // Piles are drawn in order, so later cards cover earlier ones; the held card is drawn
            // last when selected.
            Card selectedCard = localTable.getCurrentStack().getHeldCard();
            
            for (Card card : localTable.getDrawPile()) {
                drawCard(card, selectedCard);
            }
            
            for (Card card : localTable.getDiscardPile()) {
                drawCard(card, selectedCard);
            }
            
            for (int i = 0; i < 4; i++) {
                for (Card card : localTable.getStackCards(i)) {
                    drawCard(card, selectedCard);
                }
            }
            
            if (selectedCard != null && selectedCard.selected) {
                drawCard(selectedCard, null);
            }
            
            switch (state) {
            case 1:
                batch.draw(readyImage, 296, 201);
                break;
                
            case 4:
                ColorFill.fill(0, 0, 800, 480, 0, 0, 0, 0.3f, batch);
                
                if (localTable.isWon()) {
                    batch.draw(youWinImage, 256, 165);
                }
                else {
                    batch.draw(youLoseImage, 245, 165);
                }
                
                drawButton(okButton);
            }
        }
        else {
            // During the player's turn the last 30 seconds replace the turn image with the
            // countdown.
            if (netTable.getState() == 4 && secondsLeft <= 30) {
                textBounds.x = 360;
                textBounds.y = 192;
                textBounds.width = 80;
                textBounds.height = 96;
                atlas.queueText(0, 1, countdownText, 30, textBounds, 1, 1, 0, null);
            }
            else if (netTable.getState() == 4
                    || netTable.getState() == 3 || state == 7) {
                if (netTable.getState() == 4) {
                    batch.draw(yourTurnImage, 360, 192);
                }
                else {
                    batch.draw(waitImage, 360, 192);
                }
            }
            
            // Draw player names
            textBounds.x = 291;
            textBounds.y = 126;
            textBounds.width = 218;
            textBounds.height = 33;
            // Seat 0 is drawn at the bottom, 2 at the top, 1 on the left and 3 on the right,
            // rotated 270. With two players, seat 1 uses the top box instead.
            atlas.queueText(0, 1, netTable.getPlayerName(2), 20, textBounds, 1, 1, 0, null);
            textBounds.x = gameState.getPlayerCount() == 2 ? 291 : 102;
            textBounds.y = 126;
            textBounds.width = gameState.getPlayerCount() == 2 ? 218 : 23;
            textBounds.height = gameState.getPlayerCount() == 2 ? 33 : 228;
            atlas.queueText(0, 1, netTable.getPlayerName(1), 20, textBounds, 1,
                    1, gameState.getPlayerCount() == 2 ? 0 : 90, null);
            textBounds.x = 674;
            textBounds.y = 126;
            textBounds.width = 23;
            textBounds.height = 228;
            atlas.queueText(0, 1, netTable.getPlayerName(3), 20, textBounds, 1, 1, 270, null);
            textBounds.x = 291;
            textBounds.y = 321;
            textBounds.width = 218;
            textBounds.height = 33;
            atlas.queueText(0, 1, netTable.getPlayerName(0), 20, textBounds, 1, 1, 0, null);
            
            atlas.drawQueued();
            
            Card selectedCard = netTable.getCurrentPlayer().getHeldCard();
            
            for (Card card : netTable.getDrawPile()) {
                drawCard(card, selectedCard);
            }
            
            for (Card card : netTable.getDiscardPile()) {
                drawCard(card, selectedCard);
            }
            
            // Only the hands of seated players are drawn.
            for (int i = 0; i < gameState.getPlayerCount(); i++) {
                for (Card card : netTable.getHandOf(i)) {
                    drawCard(card, selectedCard);
                }
            }
            
            if (selectedCard != null && selectedCard.selected) {
                drawCard(selectedCard, null);
            }
            
            switch (state) {
            case 1:
                batch.draw(synchingImage, 245, 200);
                break;
                
            case 4:
                ColorFill.fill(0, 0, 800, 480, 0, 0, 0, 0.3f, batch);
                
                if (netTable.isWon()) {
                    batch.draw(youWinImage, 256, 165);
                }
                else {
                    batch.draw(youLoseImage, 245, 165);
                }
                
                drawButton(okButton);
                
                break;
                
            case 6:
                ColorFill.fill(0, 0, 800, 480, 0, 0, 0, 0.3f, batch);
                batch.draw(connectionLostImage, 209, 45);
                drawButton(okButton);
            }
        }
        
        // The quit prompt dims and covers everything else; the exit button is drawn afterwards, so
        // it stays on top.
        if (quitPrompt) {
            ColorFill.fill(0, 0, 800, 480, 0, 0, 0, 0.3f, batch);
            batch.draw(quitImage, 312, 110);
            drawButton(yesButton);
            drawButton(noButton);
        }
        
        drawButtonFace(exitButton);
    }

    /**
     * Resets the screen for a new visit and starts the fade-in, so play begins from state 0.
     */
    @Override
    public void enter() {
        gameState.fadeIn();
        pendingCards.clear();
        incomingMessages.clear();
        state = 0;
        countdown = 60;
        netTable.reset();
        localTable.resetLayout();
        quitPrompt = false;
        // Picks one of the five card-back textures for this game.
        backIndex = Random.nextInt(5);
    }
}
