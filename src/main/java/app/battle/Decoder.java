package app.battle;

/**
 * The item level table is data this client keeps hidden and does not decode here: decode answers
 * nothing, so ItemCode falls back to its default level.
 */
public final class Decoder {
	public Object decode(String code) {
		return null;
	}
}
