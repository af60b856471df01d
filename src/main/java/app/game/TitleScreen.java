/*
 * Runs the title menu as a state machine held in one int field: update() reads the pointer each
 * frame and acts on the current state, and render() draws the table, 53 animated cards, a dark
 * tint and the widgets for that state. The three online paths (create private, join private, join
 * public) each start a background thread that connects, sends one request and then reads
 * colon-separated server lines until a start code arrives. Those threads write state, filledSlots
 * and playerNames, which render() reads, guarding the name list with synchronized blocks. Leaving
 * the menu is two steps: fadeOut() starts a transition, and when it ends advanceTransition() picks
 * the next screen from the state. enter() must run before use, since it resets the shared game
 * state and starts the fade-in.
 */
package app.game;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.activity.MainActivity;
import app.core.GameContext;
import app.input.ButtonHit;
import app.net.Connection;
import app.input.PointerState;
import app.text.AssetLoader;
import app.text.ColorFill;
import app.text.GlyphQuad;
import app.text.Motion;
import app.ui.Button;
import app.ui.TouchPoint;
import game.PathAnimator;

public class TitleScreen extends BaseScreen {

	/**
	 * Menu states held in the state field. STATE_ADVERT is only a render case here; update() never
	 * assigns it.
	 */
	private static final int STATE_FADE_IN = 0;
	private static final int STATE_MAIN = 1;
	private static final int STATE_GAME = 2;
	private static final int STATE_JOINING_PUBLIC_GAME = 3;
	private static final int STATE_ERROR = 4;
	private static final int STATE_CHOOSE_TYPE = 5;
	private static final int STATE_OPTIONS = 6;
	private static final int STATE_HELP = 7;
	private static final int STATE_CREATE_PRIVATE = 8;
	private static final int STATE_ADVERT = 9;
	private static final int STATE_GET_NAME = 10;
	private static final int STATE_CHOOSE_ANOTHER_NAME = 11;
	private static final int STATE_NO_SUCH_GAME = 12;
	private static final int STATE_CREATING_PRIVATE_GAME = 13;
	private static final int STATE_JOINING_PRIVATE_GAME = 14;
	private static final int STATE_WAITING_START = 15;
	private static final int STATE_ABOUT = 16;
	private static final int STATE_SERVER_FULL = 17;
	private static final int STATE_MORE_GAMES = 18;
	private static final int STATE_HIGHSCORES = 19;

	// Codes returned by the game server.
	private static final int RESPONSE_SERVER_FULL = 2;
	private static final int RESPONSE_GAME_STARTED = 3;
	private static final int RESPONSE_GAME_NAME_IN_USE = 17;
	private static final int RESPONSE_NO_SUCH_GAME = 18;
	private static final int RESPONSE_PLAYER_NAMES_EVENT = 19;
	private static final int RESPONSE_NUMBER_OF_PLAYERS_IN_GAME_EVENT = 24;

	// Messages sent to the activity's handler.
	private static final int HANDLER_MESSAGE_EXIT = -1;
	private static final int HANDLER_MESSAGE_REQUEST_VIDEO_AD = 4;
	private static final int HANDLER_MESSAGE_RATE_APP = 6;
	private static final int HANDLER_MESSAGE_TEXT_INPUT = 8;
	private static final int HANDLER_MESSAGE_DISPLAY_VIDEO_AD = 10;
	private static final String HANDLER_MESSAGE_TEXT_INPUT_PLAYER_NAME = "0";
	private static final String HANDLER_MESSAGE_TEXT_INPUT_GAME_NAME = "1";
	private static final String HANDLER_MESSAGE_TEXT_INPUT_JOIN_PRIVATE_NAME = "2";

	/**
	 * Compared with overlay.getReason() and overlay.choice after the advert question opened from
	 * the create-private screen.
	 */
	private static final int OVERLAY_REASON_AD = 1;
	private static final int ACTION_YES = 1;

	/**
	 * Text origins of the four name slots while waiting: index 0 is (34,168), 1 is (493,168), 2 is
	 * (34,243) and 3 is (493,243). The name boxes in render() are drawn one pixel left of these.
	 */
	private static final int[] slotX = new int[]{34, 493, 34, 493};
	private static final int[] slotY = new int[]{168, 168, 243, 243};

	/**
	 * Written by update() on the frame loop and also by the network threads, which set
	 * STATE_WAITING_START, STATE_ERROR, STATE_GAME or a failure state.
	 */
	private int state;
	private final GlyphQuad logo;
	private final GlyphQuad joiningPublicImage;
	private final GlyphQuad creatingPrivateImage;
	private final GlyphQuad joiningPrivateImage;
	private final GlyphQuad chooseNameImage;
	private final GlyphQuad noSuchGameImage;
	private final GlyphQuad waitingPlayersImage;
	private final GlyphQuad waitingFriendsImage;
	private final GlyphQuad failedImage;
	private final GlyphQuad serverFullImage;
	private final GlyphQuad playerNameBoxImage;
	private final GlyphQuad playersLabel;
	private final GlyphQuad yourNameLabel;
	private final GlyphQuad privateGameLabel;
	/**
	 * Parallel to sprites: both arrays have 53 entries, and render() draws
	 * cardImages[sprite.imageIndex] at each sprite's position.
	 */
	private final GlyphQuad[] cardImages;
	private final PathAnimator[] sprites;
	/**
	 * Names last sent by the server while waiting for the start. Network threads replace the list
	 * under synchronized(playerNames), and render() iterates it under the same lock.
	 */
	private final List<String> playerNames;
	/**
	 * Number of name boxes render() draws in STATE_WAITING_START (0 to 4). The private paths start
	 * at 0 and take server counts; the public path starts at 4.
	 */
	private int filledSlots;
	private final GlyphQuad[] throbberFrames;
	/**
	 * Index into throbberFrames, advanced by the countdown in update() while any connecting or
	 * waiting state is shown.
	 */
	private int throbberFrame;
	private int throbberTimer;
	private boolean isPublicGame;

	private final Button playOfflineButton;
	private final Button playOnlineButton;
	private final Button optionsButton;
	private final Button highscoresButton;
	private final Button exitButton;
	private final Button cancelButtonTop;
	private final Button cancelButton;
	private final Button nameBoxTop;
	private final Button helpButton;
	private final Button moreGamesButton;
	private final Button rateButton;
	private final Button aboutButton;
	private final Button backButton;
	private final Button joinPublicButton;
	private final Button joinPrivateButton;
	private final Button createPrivateButton;
	private final Button startPrivateButton;
	private final Button nameBoxMid;
	private final Button gameNameBox;
	private final Button backButtonLow;
	private final Button twoPlayersButton;
	private final Button threePlayersButton;
	private final Button fourPlayersButton;

	/**
	 * False in the "apk" flavor. The rate and more-games buttons are then neither drawn nor
	 * handled, and help and about move to the centre column.
	 */
	private final boolean showExtraButtons;
	
	public TitleScreen(GameContext gameContext, AssetLoader loader, float scaleX, float scaleY) {
		super(gameContext, loader, scaleX, scaleY, true);

		// Every asset below is loaded once here and reused for each frame and each re-entry.
		showExtraButtons = !gameContext.getBuildConfig().hasFlavor("apk");
		logo = imageLoader.load("gfx/title_screen/logo.png", true);
		background = imageLoader.load("gfx/game/table.png", true);
		joiningPublicImage = imageLoader.load("gfx/title_screen/joining_public_game.png", true);
		creatingPrivateImage = imageLoader.load("gfx/title_screen/creating_private_game.png", true);
		joiningPrivateImage = imageLoader.load("gfx/title_screen/joining_private_game.png", true);
		chooseNameImage = imageLoader.load("gfx/title_screen/choose_another_name.png", true);
		noSuchGameImage = imageLoader.load("gfx/title_screen/no_such_private_game.png", true);
		waitingPlayersImage = imageLoader.load("gfx/title_screen/waiting_for_other_players.png", true);
		waitingFriendsImage = imageLoader.load("gfx/title_screen/waiting_for_friends.png", true);
		failedImage = imageLoader.load("gfx/title_screen/failed.png", true);
		serverFullImage = imageLoader.load("gfx/title_screen/server_full.png", true);
		playerNameBoxImage = imageLoader.load("gfx/title_screen/player_name_box.png", true);
		playersLabel = imageLoader.load("gfx/title_screen/players.png", true);
		yourNameLabel = imageLoader.load("gfx/title_screen/your_name.png", true);
		privateGameLabel = imageLoader.load("gfx/title_screen/private_game_name.png", true);

		// Card images are files 1.png through 53.png. Each sprite gets the same waypoint loop; its
		// second constructor argument grows by 4 per card (0, 4, …, 208).
		cardImages = new GlyphQuad[53];
		sprites = new PathAnimator[cardImages.length];
		for (int i = 0; i < cardImages.length; ++i) {
			cardImages[i] = imageLoader.load("gfx/game/" + (i+1) + ".png", true);
			sprites[i] = new PathAnimator(i, i * 4);
			// Waypoints trace the rectangle x 125..605, y 30..354: first its corners, then both
			// diagonals.
			sprites[i].addPoint(605, 30);
			sprites[i].addPoint(605, 354);
			sprites[i].addPoint(125, 354);
			sprites[i].addPoint(125, 30);
			sprites[i].addPoint(605, 354);
			sprites[i].addPoint(605, 30);
			sprites[i].addPoint(125, 354);
			sprites[i].addPoint(125, 30);

			// These columns sweep the interior.
			sprites[i].addPoint(194, 30);
			sprites[i].addPoint(194, 354);
			sprites[i].addPoint(263, 354);
			sprites[i].addPoint(263, 30);

			sprites[i].addPoint(332, 30);
			sprites[i].addPoint(332, 354);
			sprites[i].addPoint(401, 354);
			sprites[i].addPoint(401, 30);

			sprites[i].addPoint(470, 30);
			sprites[i].addPoint(470, 354);
			sprites[i].addPoint(539, 354);
			sprites[i].addPoint(539, 30);

			sprites[i].addPoint(605, 30);
			sprites[i].addPoint(605, 354);
			sprites[i].addPoint(125, 30);
		}

		// Eight throbber frames, files large_progress_throbber00.png through
		// large_progress_throbber07.png.
		playerNames = new ArrayList<>();
		this.throbberFrames = new GlyphQuad[8];
		for (int i = 0; i < throbberFrames.length; ++i) {
			throbberFrames[i] = imageLoader.load("gfx/title_screen/large_progress_throbber0" + i + ".png", true);
		}

		playOfflineButton = new Button("gfx/title_screen/play_offline_button.png", gameContext.getTextureManager());
		playOfflineButton.x = 125;
		playOfflineButton.y = 151;
		playOnlineButton = new Button("gfx/title_screen/play_online_button.png", gameContext.getTextureManager());
		playOnlineButton.x = 464;
		playOnlineButton.y = 151;
		optionsButton = new Button("gfx/title_screen/options_button.png", gameContext.getTextureManager());
		optionsButton.x = 125;
		optionsButton.y = 258;
		highscoresButton = new Button("gfx/title_screen/highscores_button.png", gameContext.getTextureManager());
		highscoresButton.x = 464;
		highscoresButton.y = 258;
		exitButton = new Button("gfx/title_screen/exit_button.png", gameContext.getTextureManager());
		exitButton.x = 295;
		exitButton.y = 365;
		cancelButtonTop = new Button("gfx/title_screen/cancel_button.png", gameContext.getTextureManager());
		cancelButtonTop.x = 295;
		cancelButtonTop.y = 315;
		cancelButton = new Button("gfx/title_screen/cancel_button.png", gameContext.getTextureManager());
		cancelButton.x = 295;
		cancelButton.y = 365;
		nameBoxTop = new Button("gfx/title_screen/player_name_box.png", gameContext.getTextureManager());
		nameBoxTop.x = 262;
		nameBoxTop.y = 44;
		helpButton = new Button("gfx/title_screen/help_button.png", gameContext.getTextureManager());
		// Help and about share the centre x of 295 when the extra buttons are hidden, so the
		// options screen has no gap.
		helpButton.x = showExtraButtons ? 125 : 295;
		helpButton.y = 151;
		moreGamesButton = new Button("gfx/title_screen/more_games_button.png", gameContext.getTextureManager());
		moreGamesButton.x = 464;
		moreGamesButton.y = 151;
		rateButton = new Button("gfx/title_screen/rate_button.png", gameContext.getTextureManager());
		rateButton.x = 125;
		rateButton.y = 258;
		aboutButton = new Button("gfx/title_screen/about_button.png", gameContext.getTextureManager());
		aboutButton.x = showExtraButtons ? 464 : 295;
		aboutButton.y = 258;
		backButton = new Button("gfx/title_screen/back_button.png", gameContext.getTextureManager());
		backButton.x = 295;
		backButton.y = 365;
		joinPublicButton = new Button("gfx/title_screen/join_public_game_button.png", gameContext.getTextureManager());
		joinPublicButton.x = 295;
		joinPublicButton.y = 44;
		joinPrivateButton = new Button("gfx/title_screen/join_private_game_button.png", gameContext.getTextureManager());
		joinPrivateButton.x = 295;
		joinPrivateButton.y = 151;
		createPrivateButton = new Button("gfx/title_screen/create_private_game_button.png", gameContext.getTextureManager());
		createPrivateButton.x = 295;
		createPrivateButton.y = 258;
		startPrivateButton = new Button("gfx/title_screen/create_private_game_button.png", gameContext.getTextureManager());
		startPrivateButton.x = 495;
		startPrivateButton.y = 353;
		nameBoxMid = new Button("gfx/title_screen/player_name_box.png", gameContext.getTextureManager());
		// For Arabic the create-private widgets are mirrored to the left side (for example 462
		// becomes 63). render() applies the same rule to the text boxes and labels.
		nameBoxMid.x = gameContext.getLocale().getLanguage().equals("ar") ? 63 : 462;
		nameBoxMid.y = 149;
		gameNameBox = new Button("gfx/title_screen/player_name_box.png", gameContext.getTextureManager());
		gameNameBox.x = gameContext.getLocale().getLanguage().equals("ar") ? 63 : 462;
		gameNameBox.y = 262;
		backButtonLow = new Button("gfx/title_screen/back_button.png", gameContext.getTextureManager());
		backButtonLow.x = 95;
		backButtonLow.y = 353;
		twoPlayersButton = new Button("gfx/title_screen/2_players_button.png", gameContext.getTextureManager());
		twoPlayersButton.x = gameContext.getLocale().getLanguage().equals("ar") ? 68 : 457;
		twoPlayersButton.y = 59;
		threePlayersButton = new Button("gfx/title_screen/3_players_button.png", gameContext.getTextureManager());
		threePlayersButton.x = gameContext.getLocale().getLanguage().equals("ar") ? 172 : 560;
		threePlayersButton.y = 59;
		fourPlayersButton = new Button("gfx/title_screen/4_players_button.png", gameContext.getTextureManager());
		fourPlayersButton.x = gameContext.getLocale().getLanguage().equals("ar") ? 275 : 664;
		fourPlayersButton.y = 59;
		
		// Starting with an empty game name keeps the start button dimmed until a name is entered.
		gameState.setGameName("");
	}

	/**
	 * Cancels a connect or wait by dropping the connection; the network thread then finds
	 * isConnected() false. Its failure branches compare state with the value they expect before
	 * writing STATE_ERROR, so after this state change a cancelled thread exits without overwriting
	 * the screen.
	 */
	private void abortJoin() {
		context.getConnection().disconnect();
		// Cancelling creation returns to the create-private form with its player count and name
		// kept; every other cancel returns to the online choice.
		state = state == STATE_CREATING_PRIVATE_GAME ? STATE_CREATE_PRIVATE : STATE_CHOOSE_TYPE;
	}

	/**
	 * Sets STATE_CREATING_PRIVATE_GAME itself before the thread starts, so the thread's state
	 * checks already see it.
	 */
	private void createPrivateGame(final String name, final int slots) {
		isPublicGame = false;
		filledSlots = 0;
		state = STATE_CREATING_PRIVATE_GAME;
		playerNames.clear();

		new Thread() {
			@Override
			public void run() {
				final Connection connection = context.getConnection();
				// Connect and the request run off the frame loop; meanwhile update() animates the
				// throbber and accepts cancel.
				connection.connect();
				if (!connection.isConnected()) {
					if (state == STATE_CREATING_PRIVATE_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				// Sends player name, game name, slot count (2 to 4 from the form) and player id;
				// the returned int is a server response code.
				final int errorCode = connection.createPrivateGame(
						settings.getPlayerName(),
						name,
						slots,
						settings.getPlayerId());

				if (!connection.isConnected()) {
					if (state == STATE_CREATING_PRIVATE_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				// Name clashes and a full server end the attempt with their own screens and close
				// the connection. Any other code is treated as success.
				if (errorCode == RESPONSE_GAME_NAME_IN_USE) {
					state = STATE_CHOOSE_ANOTHER_NAME;
					connection.disconnect();
					return;
				}

				if (errorCode == RESPONSE_SERVER_FULL) {
					state = STATE_SERVER_FULL;
					connection.disconnect();
					return;
				}

				state = STATE_WAITING_START;
				boolean gameStarted = false;
				// Each line is "code:arg:…". For example "24:3" sets filledSlots to 3,
				// "19:alpha:beta" replaces the names with [alpha, beta], and "3" leaves the loop.
				// A null line means the server closed the connection, and the thread then returns
				// without changing state.
				while (!gameStarted && connection.isConnected()) {
					final String data = connection.readLine();
					if (data == null) return; // Server closed our connection.
					String[] parts = data.split(":");
					try {
						// Only lines whose first field parses as an int are logged and handled;
						// others fall into the catch.
						int code = Integer.parseInt(parts[0]);
						context.getLog().log("Got back " + data);
						if (code == RESPONSE_GAME_STARTED) {
							gameStarted = true;
						} else if (code == RESPONSE_NUMBER_OF_PLAYERS_IN_GAME_EVENT) {
							filledSlots = Integer.parseInt(parts[1]);
						} else if (code == RESPONSE_PLAYER_NAMES_EVENT) {
							synchronized (playerNames) {
								playerNames.clear();
								for (int i = 1; i < parts.length; ++i) {
									playerNames.add(parts[i]);
								}
							}
						}
					} catch (NumberFormatException e) {
						// Ignore lines that aren't numeric.
					}
				}

				// Reached either after the start code or after losing the connection while
				// waiting. Only the second case sets an error, and only if the user has not
				// already cancelled.
				if (!connection.isConnected()) {
					if (state == STATE_WAITING_START) {
						state = STATE_ERROR;
					}
					return;
				}

				// Only this create path calls setJoiner(false); all three online paths set game
				// mode 1, while offline play sets 0.
				gameState.setJoiner(false);
				gameState.setGameMode(1);
				// The transition starts before state becomes STATE_GAME. When it finishes,
				// advanceTransition sees STATE_GAME and calls setScreen(2).
				gameState.fadeOut();
				state = STATE_GAME;
			}
		}.start();
	}

	/**
	 * Advances the shared transition once per frame; update() calls it only while the transition
	 * is unfinished. On the frame it completes, the state decides the outcome: a fade-in opens the
	 * menu, and the leaving states map to screens 2 to 6.
	 */
	private void advanceTransition() {
		Motion transition = gameState.getAnimator();
		transition.advance();
		if (transition.isFinished()) {
			if (state == STATE_FADE_IN) {
				state = STATE_MAIN;
			} else if (state == STATE_GAME) {
				gameState.setScreen(2);
			} else if (state == STATE_HELP) {
				gameState.setScreen(3);
			} else if (state == STATE_ABOUT) {
				gameState.setScreen(4);
			} else if (state == STATE_MORE_GAMES) {
				gameState.setScreen(5);
			} else if (state == STATE_HIGHSCORES) {
				gameState.setScreen(6);
			}
		}
	}

	/**
	 * Unlike createPrivateGame, this does not set state; update() sets STATE_JOINING_PRIVATE_GAME
	 * just before calling it, which the thread's failure checks rely on.
	 */
	private void joinPrivateGame(final String name) {
		isPublicGame = false;
		filledSlots = 0;
		playerNames.clear();

		new Thread() {
			@Override
			public void run() {
				final Connection connection = context.getConnection();
				connection.connect();
				if (!connection.isConnected()) {
					if (state == STATE_JOINING_PRIVATE_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				// The reply code chooses between a missing game, a full server and success; any
				// code other than those two counts as success.
				final int errorCode = connection.joinPrivateGame(
						settings.getPlayerName(),
						name,
						settings.getPlayerId());

				if (!connection.isConnected()) {
					if (state == STATE_JOINING_PRIVATE_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				// Closing the connection here stops this thread; the user leaves the message
				// screen with back, which returns to the online choice.
				if (errorCode == RESPONSE_NO_SUCH_GAME) {
					state = STATE_NO_SUCH_GAME;
					connection.disconnect();
					return;
				}

				if (errorCode == RESPONSE_SERVER_FULL) {
					state = STATE_SERVER_FULL;
					connection.disconnect();
					return;
				}

				state = STATE_WAITING_START;
				boolean gameStarted = false;
				// Same line protocol as the create path: 3 starts, 24 sets the slot count, and 19
				// replaces the names.
				while (!gameStarted && connection.isConnected()) {
					final String data = connection.readLine();
					if (data == null) return;
					String[] parts = data.split(":");
					try {
						int code = Integer.parseInt(parts[0]);
						context.getLog().log("Got back " + data);
						if (code == RESPONSE_GAME_STARTED) {
							gameStarted = true;
						} else if (code == RESPONSE_NUMBER_OF_PLAYERS_IN_GAME_EVENT) {
							filledSlots = Integer.parseInt(parts[1]);
						} else if (code == RESPONSE_PLAYER_NAMES_EVENT) {
							synchronized (playerNames) {
								playerNames.clear();
								for (int i = 1; i < parts.length; ++i) {
									playerNames.add(parts[i]);
								}
							}
						}
					} catch (NumberFormatException e) {
						// Ignore lines that aren't numeric.
					}
				}

				if (!connection.isConnected()) {
					if (state == STATE_WAITING_START) {
						state = STATE_ERROR;
					}
					return;
				}

				// Unlike creation, the join paths leave setJoiner untouched.
				gameState.setGameMode(1);
				gameState.fadeOut();
				state = STATE_GAME;
			}
		}.start();
	}

	/**
	 * isPublicGame true selects the "waiting for other players" image, and filledSlots 4 draws
	 * all four name boxes from the start. The caller sets STATE_JOINING_PUBLIC_GAME.
	 */
	private void joinPublicGame() {
		// The thread may start before update() sets STATE_JOINING_PUBLIC_GAME, so the early
		// failure checks compare against that state.
		isPublicGame = true;
		filledSlots = 4;
		playerNames.clear();

		new Thread() {
			@Override
			public void run() {
				final Connection connection = context.getConnection();
				connection.connect();
				if (!connection.isConnected()) {
					if (state == STATE_JOINING_PUBLIC_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				// Public joins send only player name and id; the server picks the game.
				final int errorCode = connection.joinPublicGame(
						settings.getPlayerName(),
						settings.getPlayerId());

				if (!connection.isConnected()) {
					if (state == STATE_JOINING_PUBLIC_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				// Only a full server is rejected; every other reply code goes on to waiting.
				if (errorCode == RESPONSE_SERVER_FULL) {
					state = STATE_SERVER_FULL;
					connection.disconnect();
					return;
				}

				if (!connection.isConnected()) {
					if (state == STATE_JOINING_PUBLIC_GAME) {
						state = STATE_ERROR;
					}
					return;
				}

				state = STATE_WAITING_START;
				boolean gameStarted = false;
				while (!gameStarted && connection.isConnected()) {
					final String data = connection.readLine();
					if (data == null) return;
					String[] parts = data.split(":");
					try {
						int code = Integer.parseInt(parts[0]);
						context.getLog().log("Got back " + data);
						if (code == RESPONSE_GAME_STARTED) {
							gameStarted = true;
						} else if (code == RESPONSE_NUMBER_OF_PLAYERS_IN_GAME_EVENT) {
							// Here the slot count is also written under the playerNames lock, the
							// lock render() holds while reading it.
							synchronized (playerNames) {
								filledSlots = Integer.parseInt(parts[1]);
							}
						} else if (code == RESPONSE_PLAYER_NAMES_EVENT) {
							synchronized (playerNames) {
								playerNames.clear();
								for (int i = 1; i < parts.length; ++i) {
									playerNames.add(parts[i]);
								}
							}
						}
					} catch (NumberFormatException e) {
						// Ignore lines that aren't numeric.
					}
				}

				if (!connection.isConnected()) {
					if (state == STATE_WAITING_START) {
						state = STATE_ERROR;
					}
					return;
				}

				// Same hand-off as the private paths: start the fade-out, then set STATE_GAME so
				// advanceTransition opens screen 2 when the fade ends.
				gameState.setGameMode(1);
				gameState.fadeOut();
				state = STATE_GAME;
			}
		}.start();
	}

	@Override
	public void update() {
		// The pointer is copied into a TouchPoint each frame, and every button test in this update
		// uses that copy.
		final PointerState pointerState = context.getInput().getPointer();
		final TouchPoint touch = new TouchPoint(pointerState.x, pointerState.y, pointerState.pressed);

		if (gameState.isPaused()) return;

		// A flag set outside this screen asks for a private game with the stored name and count.
		// It is cleared before the call so creation starts only once.
		if (gameState.isCreateGamePending()) {
			gameState.setCreateGamePending(false);
			createPrivateGame(gameState.getGameName(), gameState.getPlayerCount());
		}

		// Cards keep moving during transitions and adverts, because this runs before the early
		// returns below.
		for (PathAnimator sprite : sprites) {
			sprite.step();
		}

		// While a transition is running, no menu input is handled. advanceTransition steps the
		// transition and acts when it ends.
		if (!gameState.getAnimator().isFinished()) {
			advanceTransition();
			return;
		}

		// A pending advert is turned into a playing one and shown by the activity. While it plays,
		// every menu input is skipped.
		if (gameState.isVideoAdPending()) {
			gameState.setVideoAdPending(false);
			gameState.setVideoAdPlaying(true);
			MainActivity.handler.sendEmptyMessage(HANDLER_MESSAGE_DISPLAY_VIDEO_AD);
		}

		if (gameState.isVideoAdPlaying()) {
			return;
		}

		// While the overlay is up, input goes only to it and the state is held at
		// STATE_CREATE_PRIVATE. A yes to the advert question marks the ad as being for a private
		// game and asks the activity for the video.
		if (overlay.shown) {
			overlay.handleInput(touch, gameState.consumeBackPress());
			state = STATE_CREATE_PRIVATE;
			if (overlay.getReason() == OVERLAY_REASON_AD && overlay.choice == ACTION_YES) {
				gameState.setAdForPrivateGame(true);
				MainActivity.handler.sendEmptyMessage(HANDLER_MESSAGE_REQUEST_VIDEO_AD);
			}
			return;
		}

		switch (state) {
			case STATE_MAIN:
				// Offline play sets mode 0 and fades straight to the game screen; highscores
				// likewise fades out to screen 6.
				if (ButtonHit.wasPressed(playOfflineButton, touch)) {
					gameState.setGameMode(0);
					state = STATE_GAME;
					gameState.fadeOut();
				} else if (ButtonHit.wasPressed(playOnlineButton, touch)) {
					state = STATE_CHOOSE_TYPE;
				} else if (ButtonHit.wasPressed(optionsButton, touch)) {
					state = STATE_OPTIONS;
				} else if (gameState.consumeBackPress() || ButtonHit.wasPressed(exitButton, touch)) {
					MainActivity.handler.sendEmptyMessage(HANDLER_MESSAGE_EXIT);
				} else if (ButtonHit.wasPressed(highscoresButton, touch)) {
					state = STATE_HIGHSCORES;
					gameState.fadeOut();
				}
				break;

			case STATE_JOINING_PUBLIC_GAME:
			case STATE_CREATING_PRIVATE_GAME:
			case STATE_JOINING_PRIVATE_GAME:
			case STATE_WAITING_START:
				// The countdown restarts at 4 and a frame advances when it drops below 0, so each
				// frame shows for 5 updates and the 8 frames cycle every 40. From a timer of 0 the
				// first update advances at once.
				if (--throbberTimer < 0) {
					++throbberFrame;
					if (throbberFrame >= throbberFrames.length) {
						throbberFrame = 0;
					}
					throbberTimer = 4;
				}
				if (gameState.consumeBackPress() || ButtonHit.wasPressed(cancelButton, touch)) abortJoin();
				break;

			case STATE_ERROR:
			case STATE_CHOOSE_ANOTHER_NAME:
			case STATE_NO_SUCH_GAME:
			case STATE_SERVER_FULL:
				// Every failure screen, including a name clash met while creating, returns to the
				// online choice rather than the form.
				if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, touch)) state = STATE_CHOOSE_TYPE;
				break;

			case STATE_CHOOSE_TYPE:
				if (ButtonHit.wasPressed(joinPublicButton, touch)) {
					joinPublicGame();
					state = STATE_JOINING_PUBLIC_GAME;
				} else if (ButtonHit.wasPressed(createPrivateButton, touch)) {
					state = STATE_CREATE_PRIVATE;
				} else if (ButtonHit.wasPressed(joinPrivateButton, touch)) {
					// Opens text entry for the private game's name. The result is read in
					// STATE_GET_NAME once the text-input state returns to 0.
					gameState.setTextInputState(1);
					Message m = Message.obtain(MainActivity.handler, HANDLER_MESSAGE_TEXT_INPUT, HANDLER_MESSAGE_TEXT_INPUT_JOIN_PRIVATE_NAME);
					MainActivity.handler.sendMessage(m);
					state = STATE_GET_NAME;
				} else if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, touch)) {
					state = STATE_MAIN;
				}
				break;

			case STATE_CREATE_PRIVATE:
				// Dimmed while no player count is chosen (0) or the game name is empty; this only
				// sets the flag, and the start press is still tested below.
				startPrivateButton.dimmed = gameState.getPlayerCount() == 0 || gameState.getGameName().isEmpty();
				if (ButtonHit.wasPressed(twoPlayersButton, touch)) {
					gameState.setPlayerCount(2);
				} else if (ButtonHit.wasPressed(threePlayersButton, touch)) {
					gameState.setPlayerCount(3);
				} else if (ButtonHit.wasPressed(fourPlayersButton, touch)) {
					gameState.setPlayerCount(4);
				} else if (ButtonHit.wasPressed(gameNameBox, touch)) {
					gameState.setTextInputState(1);
					Message m = Message.obtain(MainActivity.handler, HANDLER_MESSAGE_TEXT_INPUT, HANDLER_MESSAGE_TEXT_INPUT_GAME_NAME);
					MainActivity.handler.sendMessage(m);
				} else if (ButtonHit.wasPressed(nameBoxMid, touch)) {
					gameState.setTextInputState(1);
					Message m = Message.obtain(MainActivity.handler, HANDLER_MESSAGE_TEXT_INPUT, HANDLER_MESSAGE_TEXT_INPUT_PLAYER_NAME);
					MainActivity.handler.sendMessage(m);
				} else if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButtonLow, touch)) {
					state = STATE_CHOOSE_TYPE;
				} else if (ButtonHit.wasPressed(startPrivateButton, touch)) {
					String name = gameState.getGameName();
					// With ads supported, a loaded and unwatched video first raises the overlay
					// question; in every other case creation starts at once with the stored name
					// and count.
					if (gameState.isAdSupported()) {
						if (gameState.isVideoAdLoaded() && !gameState.hasWatchedAd()) {
							overlay.show("Watch an advert to create a private game?", OVERLAY_REASON_AD);
						} else {
							createPrivateGame(name, gameState.getPlayerCount());
						}
					} else {
						createPrivateGame(name, gameState.getPlayerCount());
					}
				}
				break;

			case STATE_GET_NAME:
				// Waits until text entry ends (state 0). An empty or null game name counts as
				// cancelled and returns to the online choice.
				if (gameState.getTextInputState() == 0) {
					String name = gameState.getGameName();
					if (name == null || name.length() <= 0) {
						state = STATE_CHOOSE_TYPE;
					} else {
						state = STATE_JOINING_PRIVATE_GAME;
						joinPrivateGame(name);
					}
				}
				break;

			case STATE_OPTIONS:
				// All options input is ignored while text entry is open, so the name box cannot be
				// reopened mid-edit.
				if (gameState.getTextInputState() == 0) {
					if (ButtonHit.wasPressed(nameBoxTop, touch)) {
						gameState.setTextInputState(1);
						Message m = Message.obtain(MainActivity.handler, HANDLER_MESSAGE_TEXT_INPUT, HANDLER_MESSAGE_TEXT_INPUT_PLAYER_NAME);
						MainActivity.handler.sendMessage(m);
					} else if (ButtonHit.wasPressed(helpButton, touch)) {
						state = STATE_HELP;
						gameState.fadeOut();
					} else if (showExtraButtons && ButtonHit.wasPressed(rateButton, touch)) {
						MainActivity.handler.sendEmptyMessage(HANDLER_MESSAGE_RATE_APP);
					} else if (ButtonHit.wasPressed(aboutButton, touch)) {
						state = STATE_ABOUT;
						gameState.fadeOut();
					} else if (showExtraButtons && ButtonHit.wasPressed(moreGamesButton, touch)) {
						state = STATE_MORE_GAMES;
						gameState.fadeOut();
					} else if (gameState.consumeBackPress() || ButtonHit.wasPressed(backButton, touch)) {
						state = STATE_MAIN;
					}
				}
				break;
		}
	}

	@Override
	public void render(GL10 gl) {
		// The scale maps the 800×480 layout coordinates used throughout this class onto the
		// surface.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0f);

		batch.begin();
		batch.setOffset(0, 0);
		batch.draw(background, 0, 0);

		for (PathAnimator sprite : sprites) {
			// The sprite's imageIndex indexes cardImages, so it must stay within 0..52.
			batch.draw(cardImages[sprite.imageIndex], (int) sprite.x, (int) sprite.y);
		}

		// A 30% black fill over the whole layout darkens the moving cards behind the menu.
		ColorFill.fill(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);

		// States without a case (fade-in, and the leaving states during fade-out) show only the
		// table, cards and tint.
		switch (state) {
			case STATE_MAIN:
				batch.draw(logo, 180, 55);
				drawButton(playOfflineButton);
				drawButton(playOnlineButton);
				drawButton(optionsButton);
				drawButton(highscoresButton);
				drawButton(exitButton);
				break;

			case STATE_JOINING_PUBLIC_GAME:
				batch.draw(joiningPublicImage, 194, 33);
				batch.draw(throbberFrames[throbberFrame], 365, 216);
				drawButton(cancelButton);
				break;

			case STATE_CREATING_PRIVATE_GAME:
				batch.draw(creatingPrivateImage, 183, 33);
				batch.draw(throbberFrames[throbberFrame], 365, 216);
				drawButton(cancelButton);
				break;

			case STATE_JOINING_PRIVATE_GAME:
				batch.draw(joiningPrivateImage, 183, 33);
				batch.draw(throbberFrames[throbberFrame], 365, 216);
				drawButton(cancelButton);
				break;

			case STATE_ERROR:
				batch.draw(failedImage, 209, 33);
				drawButton(backButton);
				break;

			case STATE_CHOOSE_ANOTHER_NAME:
				batch.draw(chooseNameImage, 172, 33);
				drawButton(backButton);
				break;

			case STATE_NO_SUCH_GAME:
				batch.draw(noSuchGameImage, 229, 33);
				drawButton(backButton);
				break;

			case STATE_SERVER_FULL:
				batch.draw(serverFullImage, 224, 81);
				drawButton(backButton);
				break;

			case STATE_WAITING_START:
				if (isPublicGame) {
					batch.draw(waitingPlayersImage, 63, 45);
				} else {
					batch.draw(waitingFriendsImage, 63, 45);
				}

				synchronized (playerNames) {
					// Boxes are drawn for the first filledSlots slots, so a count of 2 draws the
					// two top boxes, and 4 draws all of them from the start of a public wait.
					if (filledSlots > 3) {
						batch.draw(playerNameBoxImage, 492, 243);
					}
					if (filledSlots > 2) {
						batch.draw(playerNameBoxImage, 33, 243);
					}
					if (filledSlots > 1) {
						batch.draw(playerNameBoxImage, 492, 168);
					}
					if (filledSlots > 0) {
						batch.draw(playerNameBoxImage, 33, 168);
					}

					textBounds.width = 273;
					textBounds.height = 66;
					int i = 0;
					for (String playerName : playerNames) {
						// At most four names are drawn, one per slot; extra names are skipped.
						if (i >= slotX.length || i >= slotY.length) break;
						int size = 30;
						// Text is 30 units high unless it measures wider than 275 at that size, in
						// which case it drops to 20.
						size = atlas.measureText(0, playerName, size) > 275 ? 20 : 30;
						textBounds.x = slotX[i];
						textBounds.y = slotY[i];
						atlas.queueText(0, 1, playerName, size, textBounds, 1, 1, 0.0f, null);
						++i;
					}
				}

				batch.draw(throbberFrames[throbberFrame], 365, 216);
				drawButton(cancelButton);
				break;

			case STATE_CHOOSE_TYPE:
			case STATE_GET_NAME:
				drawButton(joinPublicButton);
				drawButton(createPrivateButton);
				drawButton(joinPrivateButton);
				drawButton(backButton);
				break;

			case STATE_CREATE_PRIVATE:
			case STATE_ADVERT:
				// Only the chosen count's button is shown undimmed; with a count of 0 all three
				// are dimmed.
				twoPlayersButton.dimmed = gameState.getPlayerCount() != 2;
				threePlayersButton.dimmed = gameState.getPlayerCount() != 3;
				fourPlayersButton.dimmed = gameState.getPlayerCount() != 4;

				batch.draw(playersLabel, (context.getLocale().getLanguage().equals("ar") ? 522 : 121), 67);
				batch.draw(yourNameLabel, (context.getLocale().getLanguage().equals("ar") ? 489 : 89), 161);
				batch.draw(privateGameLabel, (context.getLocale().getLanguage().equals("ar") ? 476 : 76), 272);

				drawTinyButton(twoPlayersButton);
				drawTinyButton(threePlayersButton);
				drawTinyButton(fourPlayersButton);
				drawButton(backButtonLow);
				drawButton(startPrivateButton);

				// Each name is sized like the waiting names (30, or 20 if wider than 275) and
				// queued into a 275×68 box matching its button's position.
				int size = 30;
				size = atlas.measureText(0, settings.getPlayerName(), size) > 275 ? 20 : 30;
				textBounds.x = context.getLocale().getLanguage().equals("ar") ? 63 : 462;
				textBounds.y = 149;
				textBounds.width = 275;
				textBounds.height = 68;
				atlas.queueText(0, 1, settings.getPlayerName(), size, textBounds, 1, 1, 0.0f, null);
				drawButton(nameBoxMid);

				size = 30;
				size = atlas.measureText(0, gameState.getGameName(), size) > 275 ? 20 : 30;
				textBounds.x = context.getLocale().getLanguage().equals("ar") ? 63 : 462;
				textBounds.y = 262;
				textBounds.width = 275;
				textBounds.height = 68;
				atlas.queueText(0, 1, gameState.getGameName(), size, textBounds, 1, 1, 0.0f, null);
				drawButton(gameNameBox);

				// Restores the undimmed flags after drawing, so the dimming applies only to this
				// draw.
				twoPlayersButton.dimmed = false;
				threePlayersButton.dimmed = false;
				fourPlayersButton.dimmed = false;
				break;

			case STATE_OPTIONS:
				textBounds.x = 262;
				textBounds.y = 44;
				textBounds.width = 275;
				textBounds.height = 68;
				// size is declared in the create-private case above; the switch body is one scope,
				// so it is reassigned here before use.
				size = 30;
				size = atlas.measureText(0, settings.getPlayerName(), size) > 275 ? 20 : 30;
				atlas.queueText(0, 1, settings.getPlayerName(), size, textBounds, 1, 1, 0.0f, null);
				drawButton(nameBoxTop);
				if (showExtraButtons) {
					drawButton(rateButton);
					drawButton(moreGamesButton);
				}
				drawButton(helpButton);
				drawButton(aboutButton);
				drawButton(backButton);
				break;
		}
	}

	@Override
	public void enter() {
		gameState.reset();
		state = STATE_FADE_IN;

		for (PathAnimator sprite : sprites) {
			sprite.reset();
		}
	}
}
