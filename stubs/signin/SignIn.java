package signin;

import java.util.UUID;

/**
 * Stand-in for the sign-in service, which is not rebuilt: it signs in every player, giving a
 * known id back again and a new one to a player who has none.
 */
public class SignIn {
	public String signIn(String knownId) {
		return knownId != null ? knownId : "player-" + UUID.randomUUID().toString().substring(0, 8);
	}
}
