package game;

import org.w3c.dom.Element;

import e2.XmlReader;

/**
 * Holds the player's settings, read from and written as XML.
 */

public class PlayerSettings
{
	private boolean firstRun = true;
	/**
	 * toXml never writes it, so it lasts only for this run.
	 */
	private String token;
	private String playerId;
	private String playerName = "Player";
	private int startups = 1;
	private int wins;
	private int losses;
	
	/**
	 * Loads the player's settings.
	 */
	public void load(Element root)
	{
		firstRun = XmlReader.readBoolean("first_run",root);
		playerId = XmlReader.readString("player_id",root);
		playerName = XmlReader.readString("player_name",root);
		// The increment below counts this launch on top of the stored number.
		startups = XmlReader.readInt("startups",root);
		
		// An empty id counts as none, so toXml leaves the element out.
		if(playerId != null && playerId.length() == 0)
			playerId = null;
		// An empty name falls back to the default.
		if(playerName != null && playerName.length() == 0)
			playerName = "Player";
		wins = XmlReader.readInt("wins",root);
		losses = XmlReader.readInt("losses",root);
		
		startups++;
	}
	
	/**
	 * Counts a finished game.
	 * @param won true for a win, false for a loss
	 */
	public void recordResult(boolean won)
	{
		if(won)
			wins++;
		else losses++;
	}
	
	/**
	 * Writes the settings as XML.
	 */
	public String toXml()
	{
		StringBuilder xml = new StringBuilder("<settings>");
		
		xml.append("<first_run>");
		xml.append(firstRun);
		xml.append("</first_run>");
		xml.append("<startups>");
		xml.append(startups);
		xml.append("</startups>");
		if(playerId != null)
		{
			xml.append("<player_id>");
			xml.append(escape(playerId));
			xml.append("</player_id>");
		}
		if(playerName != null)
		{
			xml.append("<player_name>");
			xml.append(escape(playerName));
			xml.append("</player_name>");
		}
		xml.append("<wins>");
		xml.append(wins);
		xml.append("</wins>");
		xml.append("<losses>");
		xml.append(losses);
		xml.append("</losses>");
		xml.append("</settings>");
		
		return xml.toString();
	}
	
	/*
	 * Escapes the characters that would break the XML markup.
	 */
	private static String escape(String text)
	{
		// & is replaced first, or the & in &lt; and &gt; would be escaped again. Example: a<b&c
		// becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public String getToken()
	{
		return token;
	}	
	
	public String getPlayerId()
	{
		return playerId;
	}

	public String getPlayerName()
	{
		return playerName;
	}

	public int getStartups()
	{
		return startups;
	}

	public boolean isFirstRun()
	{
		return firstRun;
	}
	
	public void setFirstRun(boolean firstRun)
	{
		this.firstRun = firstRun;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setPlayerId(String playerId)
	{
		this.playerId = playerId;
	}

	public void setPlayerName(String playerName)
	{
		this.playerName = playerName;
	}
}
