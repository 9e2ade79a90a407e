package app.battle2;

/** The zone the character is in; 1 is "zone 2". */
public final class ZoneInfo {
	public static int currentZone;
}
