package app.auto;

/** A menu-item handler: each MenuItem it creates calls back onMenuAction(id, arg). */
public class MenuBase {
    public static void drawText(Canvas g, String s, int x, int y, int pivot) {
        Fonts.regular.drawString(g, s, x, y, pivot, true);
    }

    public void onMenuAction(int id, int arg) {
    }
}
