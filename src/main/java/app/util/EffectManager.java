package app.util;

import java.util.Locale;

/**
 * The language the text is shown in. The game ships its text in English only, so translate
 * hands the English text back.
 */
public class EffectManager {
	private final Locale locale;

	public EffectManager(Locale locale) {
		this.locale = locale;
	}

	public String translate(String text) {
		return text;
	}

	public String getLanguage() {
		return locale.getLanguage();
	}
}
