package app.auto;

/** A pet in the registry; category 9 is the own pet. */
public final class Pet {
    public int id, category, growth, growthMax;
}
