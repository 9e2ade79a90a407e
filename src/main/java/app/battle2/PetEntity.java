package app.battle2;

/** A pet; kind 9 is the own pet. */
public final class PetEntity {
	public int id, kind, growth, growthMax;
}
