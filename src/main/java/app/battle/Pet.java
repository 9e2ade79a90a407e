package app.battle;

/** A pet; type 9 is the own pet. */
public final class Pet {
	public int id, type, growth, maxGrowth;
}
