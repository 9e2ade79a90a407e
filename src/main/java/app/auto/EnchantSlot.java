/*
 * Drives the enchant screen from server packets and local input. onPacket either opens a new
 * screen or reports the slotted item, its level and the scroll. A success result sets stage 2 for
 * 800 ms, after which update moves to nextStage. The list of choices is rebuilt from inventory
 * items of category 3 on every key, tap and paint. Fire sends the chosen item with action 3, and
 * the enchant button sends action 2 and sets stage 1. The slot and stage are static, so they
 * survive when a new screen instance is made.
 */
package app.auto;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The enchant screen: an equipment item in the slot, an optional scroll, and the enchant command.
 * Up/down choose an item of the bag and fire puts it in the slot.
 */
public final class EnchantSlot extends Screen {
    public static boolean busy, scrollPlaced;
    /** 0 = idle, 1 = waiting for the server, 2 = showing a result, after which nextStage follows. */
    public static int stage, nextStage;
    public static Item targetItem;
    public static Scroll placedScroll;
    /**
     * This array and levels run in parallel: entry i of each is shown as one pair in the counts
     * row.
     */
    public static int[] slotIds = { 4, 12, 13, 14 };
    public static int[] levels = new int[4];
    public int state, waitUntil, offsetY;
    public MenuItem mainLabel, leftLabel, rightLabel;
    public ItemList items = new ItemList();
    private int chosen;

    public EnchantSlot() {
        mainLabel = new MenuItem("Auto", 1, this);
        leftLabel = new MenuItem("Cuong hoa", 2, this);
        rightLabel = new MenuItem("Dong", 3, this);
        items.add(leftLabel);
        items.add(rightLabel);
        // Sets the shared HUD layout from the current screen size. compact is turned on when the
        // height is below 200 pixels.
        HudLayout.hudX = 0;
        HudLayout.hudY = ChatScreen.height;
        HudLayout.barWidth = ChatScreen.width;
        HudLayout.compact = ChatScreen.height < 200;
    }

    /** ENCHANT: byte op; 0 opens the screen; 1 = short itemId, byte level, short scrollId, boolean result. */
    public static void onPacket(DataInputStream in) throws IOException {
        // Op 0 resets stage and replaces the current screen with a new instance, reading nothing
        // more from the packet.
        if (in.readByte() == 0) {
            stage = 0;
            ChatScreen.currentScreen = new EnchantSlot();
            return;
        }
        targetItem = Item.findItem(3, in.readShort());
        byte level = in.readByte();
        // The level is kept in the item's subCategory, which the screen shows as "+level". It is
        // stored only when the item was found.
        if (targetItem != null) targetItem.subCategory = level;
        int scrollId = in.readShort();
        // A negative scroll id means no scroll is placed.
        placedScroll = scrollId < 0 ? null : Item.findById(scrollId);
        scrollPlaced = placedScroll != null;
        // Success shows "Xong!" for 800 ms. The timer is set only when this screen is current.
        // Failure only ends a pending wait and leaves other stages unchanged.
        if (in.readBoolean()) {
            stage = 2;
            nextStage = 0;
            if (ChatScreen.currentScreen instanceof EnchantSlot)
                ((EnchantSlot) ChatScreen.currentScreen).waitUntil = (int) TimeUtil.now() + 800;
        } else if (stage == 1) {
            stage = 0;
        }
    }

    private static ItemList equipment() {
        ItemList list = new ItemList();
        for (int i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            if (it.category == 3) list.add(it);
        }
        return list;
    }

    public void update() {
        AutoMod.updateEnchantUi(this);
        // Once the 800 ms have passed, stage moves to nextStage, which onPacket always sets to 0.
        if (stage == 2 && TimeUtil.now() >= waitUntil) stage = nextStage;
    }

    public void onKeyPressed(int id, int arg) {
        if (id == 1) {
            AutoMod.toggleAutoEnchant();
        } else if (id == 2) {
            // With no item in the slot, nothing is sent and stage keeps its value.
            if (targetItem == null) {
                ChatScreen.showMessage("Chua dat do vao o cuong hoa!");
                return;
            }
            // Stage 1 marks the wait for the server's reply.
            stage = 1;
            PacketSender.getInstance().sendEnchantAction((byte) 2, (short) 0, (byte) AutoMod.enchantCurrency);
        } else if (id == 3) {
            AutoMod.stopAutoEnchant(null);
            targetItem = null;
            ChatScreen.currentScreen = GameScreen.getInstance();
        }
    }

    public void keyPressed(int keyCode) {
        int n = equipment().size();
        if (keyCode == -1 && chosen > 0) chosen--;
        else if (keyCode == -2 && chosen < n - 1) chosen++;
        else if ((keyCode == -5 || keyCode == -6) && chosen < n)
            PacketSender.getInstance().sendEnchantAction((byte) 3, (short) ((Item) equipment().get(chosen)).id, (byte) 3);
        else if (keyCode == -7) onKeyPressed(3, 0);
    }

    public void pointerPressed(int x, int y) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem b = (MenuItem) items.get(i);
            if (b.contains(x, y)) {
                b.press();
                return;
            }
        }
        // Rows start at y 74, one lineHeight apart, so with 16 a tap at y 106 gives row 2. The y
        // >= 74 check stops taps above the list from rounding to row 0.
        int row = (y - 74) / ChatScreen.lineHeight;
        if (y >= 74 && row < equipment().size()) {
            chosen = row;
            // The tap reuses the fire path, so tapping a row sends it at once.
            keyPressed(-5);
        }
    }

    public void render(Canvas g) {
        g.setColor(0x1E1810);
        g.fillRect(0, 0, ChatScreen.width, ChatScreen.height);
        MenuBase.drawText(g, "CUONG HOA", ChatScreen.centerX, 4, 2);
        Fonts.small.drawString(g, "Do: " + (targetItem == null ? "(trong)" : targetItem.name + " +" + targetItem.subCategory), 6, 24, 0, false);
        Fonts.small.drawString(g, "Bua: " + (scrollPlaced ? AutoMod.getEnchantName(placedScroll.id) : "(trong)")
                + (stage == 2 ? "  Xong!" : ""), 6, 40, 0, false);
        String counts = "";
        // Each name is cut to its first four characters, so getEnchantName must return at least
        // four for every slot id.
        for (int i = 0; i < slotIds.length; i++) counts += AutoMod.getEnchantName(slotIds[i]).substring(0, 4) + ":" + levels[i] + " ";
        Fonts.small.drawString(g, counts, 6, 56, 0, false);
        ItemList eq = equipment();
        // Rows stop 40 pixels above the bottom, leaving room for the buttons.
        for (int i = 0; i < eq.size() && 74 + i * ChatScreen.lineHeight < ChatScreen.height - 40; i++) {
            Item it = (Item) eq.get(i);
            if (i == chosen) {
                g.setColor(0x5A4020);
                g.fillRect(4, 74 + i * ChatScreen.lineHeight, ChatScreen.width - 8, ChatScreen.lineHeight);
            }
            Fonts.small.drawString(g, it.name + " +" + it.subCategory, 8, 74 + i * ChatScreen.lineHeight, 0, false);
        }
        // The close button is placed again every frame, at the bottom right, before all buttons
        // are painted.
        rightLabel.draw(ChatScreen.width - MenuItem.itemWidth / 2 - 2, ChatScreen.height - 40, null, rightLabel.text);
        for (int i = 0; i < items.size(); i++) {
            MenuItem b = (MenuItem) items.get(i);
            b.paint(g, b.x, b.y);
        }
    }
}
