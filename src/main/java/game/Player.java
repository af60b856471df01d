/*
 * Keeps per-session screen and lobby state as flags and counters that callers set and read through
 * accessors, plus one Motion animator for fading. reset clears the game name to an empty string
 * and the player count to 0, then restarts the fade-in. Several queries combine two flags rather
 * than returning one, and the back-key flag is read and cleared in one call so each press is
 * handled once.
 */
package game;

import app.text.Motion;

public class Player {
	/**
	 * Created with the object and never replaced; getAnimator hands out this same instance, so
	 * fadeIn and fadeOut act on what callers observe.
	 */
	private final Motion animator = new Motion();
	private String gameName;
	private boolean dragging;
	private int position;
	private boolean locked;
	private boolean unlocked;
	private boolean disabled;
	private boolean enabled;
	private boolean backPressed;
	private boolean highlighted;
	private boolean visible;
	private boolean hovered;
	private boolean flagged;
	private int playerCount;
	private int points;
	private int screen;
	private int mode;
	private int textInputState;
	private boolean paused;
	private boolean createGamePending;
	private boolean videoAdPending;
	private boolean videoAdPlaying;
	private boolean videoAdLoaded;
	private boolean watchedAd;
	private boolean adForPrivateGame;
	private boolean adSupported;
	private boolean joiner;
	private boolean reconnectPending;
	private boolean reconnecting;
	
	/**
	 * Clears the game state of the last visit (game name and player count) and restarts the
	 * fade-in.
	 */
	public void reset() {
		// An empty string rather than null, so getGameName is non-null after any reset; before the
		// first reset or setGameName it is still null.
		gameName = "";
		playerCount = 0;
		// Restarting the fade-in here means every reset also starts the animator with the fade-in
		// flag set.
		fadeIn();
	}
	
	/**
	 * Reads and clears the flag in one call, so each press of the back key is seen only once.
	 */
	public boolean consumeBackPress() {
		boolean temp = backPressed;
		// Cleared before returning, so a second call without a new setBackPressed(true) returns
		// false.
		backPressed = false;
		return temp;
	}
	
	public void setVisible(boolean visible) { this.visible = visible; }
	public void setDragging(boolean dragging) { this.dragging = dragging; }
	public void setScreen(int screen) { this.screen = screen; }
	public void setFlagged(boolean flagged) { this.flagged = flagged; }
	
	/**
	 * Both fades pass the same values and differ only in the final flag.
	 */
	public void fadeIn() { animator.start(0f, 0f, 0f, 15f, true); }
	public void fadeOut() { animator.start(0f, 0f, 0f, 15f, false); }
	
	public int getPosition() { return position; }
	public Motion getAnimator() { return animator; }
	public int getPoints() { return points; }
	public int getPlayerCount() { return playerCount; }
	public String getGameName() { return gameName; }
	public int getScreen() { return screen; }
	/**
	 * True unless locked is set while unlocked is clear; unlocked overrides locked, e.g. locked
	 * and unlocked both true gives true.
	 */
	public boolean isInteractive() { return !locked || unlocked; }
	/**
	 * Needs enabled set and disabled clear; enabled alone is not enough.
	 */
	public boolean isActive() { return !disabled && enabled; }
	public boolean isHovered() { return hovered; }
	public boolean isHighlighted() { return highlighted; }
	/**
	 * Only locked counts, and only while disabled is clear; a disabled player is never reported as
	 * blocked.
	 */
	public boolean isBlocked() { return !disabled && locked; }
	public boolean isVisible() { return visible; }
	public boolean isDragging() { return dragging; }
	public boolean isFlagged() { return flagged; }

	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	/**
	 * Setting true arms one true result from consumeBackPress, which then clears it.
	 */
	public void setBackPressed(boolean backPressed) { this.backPressed = backPressed; }
	public void setHovered(boolean hovered) { this.hovered = hovered; }
	public void setPosition(int position) { this.position = position; }
	public void setPoints(int points) { this.points = points; }
	public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
	public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; } 
	public void setLocked(boolean locked) { this.locked = locked; }
	public void setPlayerCount(int playerCount) { this.playerCount = playerCount; }
	public void setGameName(String gameName) { this.gameName = gameName; }

	public int getMode() { return mode; }
	/**
	 * Named differently from its getter but stores the value getMode returns.
	 */
	public void setGameMode(int mode) { this.mode = mode; }
	public int getTextInputState() { return textInputState; }
	/**
	 * Stores an int read back unchanged by getTextInputState; no range is checked.
	 */
	public void setTextInputState(int textInputState) { this.textInputState = textInputState; }
	public boolean isPaused() { return paused; }
	public void setPaused(boolean paused) { this.paused = paused; }
	public boolean isCreateGamePending() { return createGamePending; }
	public void setCreateGamePending(boolean createGamePending) { this.createGamePending = createGamePending; }
	public boolean isVideoAdPending() { return videoAdPending; }
	public void setVideoAdPending(boolean videoAdPending) { this.videoAdPending = videoAdPending; }
	public boolean isVideoAdPlaying() { return videoAdPlaying; }
	public void setVideoAdPlaying(boolean videoAdPlaying) { this.videoAdPlaying = videoAdPlaying; }
	public boolean isVideoAdLoaded() { return videoAdLoaded; }
	public void setVideoAdLoaded(boolean videoAdLoaded) { this.videoAdLoaded = videoAdLoaded; }
	public boolean hasWatchedAd() { return watchedAd; }
	public void setWatchedAd(boolean watchedAd) { this.watchedAd = watchedAd; }
	public boolean isAdForPrivateGame() { return adForPrivateGame; }
	public void setAdForPrivateGame(boolean adForPrivateGame) { this.adForPrivateGame = adForPrivateGame; }
	public boolean isAdSupported() { return adSupported; }
	public void setAdSupported(boolean adSupported) { this.adSupported = adSupported; }
	public void setJoiner(boolean joiner) { this.joiner = joiner; }
	public boolean isReconnectPending() { return reconnectPending; }
	public void setReconnectPending(boolean reconnectPending) { this.reconnectPending = reconnectPending; }
	public void setReconnecting(boolean reconnecting) { this.reconnecting = reconnecting; }
}
