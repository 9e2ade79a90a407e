package app.auto;

/** A mod feature that owns menu items. */
public class Feature extends MenuBase {
}
