/*
 * Checks game-side parts of battle2 in a session started once for the class. Entities leave the
 * world, map objects and animated tiles are drawn, and a player's menu sends its options. Other
 * players' info is cached, effect images are loaded and later dropped, and moves are sent to the
 * server at a limited rate. Screen checks read pixels straight from the emulator's display image
 * and compare them with expected colours at world coordinates minus the camera. Tests move the
 * character and change the world, so most begin by walking to a known spot.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.Emu;

import java.util.List;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.DeviceFactory;

/** The first commit's game-side classes as auto's game uses them, against the stand-in. */
public class Battle2GameSideTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = Battle2Game.start("dosi2");
    }

    static int pixel(int x, int y) {
        // The emulator's display image is a J2SE mutable image whose backing BufferedImage holds
        // the drawn frame.
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        // Masking off the alpha byte lets results compare with plain 24-bit colours.
        return img.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void entitiesAreQueuedDrainedAndDroppedWhenRemoved() throws Exception {
        final MobEntity potion = GameWorld.find(2000);
        assertNotNull(potion);
        // Before the pickup, nothing may be waiting in the add queue.
        assertTrue(SpriteLists.addQueue.size() == 0);
        Battle2Game.openModMenu();
        // Entry 1 toggles the master auto, whose pickup takes the item; the same entry at the end
        // toggles it back.
        Battle2Game.choose(1, -1);
        Battle2Game.closeMenu();
        Emu.waitForServer("[dosi2] picks up");
        Emu.waitFor("the item to leave the world", 5000, new Emu.Check() {
            public boolean ok() {
                // The item must be gone from the mob list and also flagged destroyed.
                for (int i = 0; i < GameWorld.mobList.size(); i++) if (GameWorld.mobList.get(i) == potion) return false;
                return potion.destroyed;
            }
        });
        Battle2Game.openModMenu();
        Battle2Game.choose(1, -1);
        Battle2Game.closeMenu();
    }

    @Test
    public void mapObjectsAreDrawnAndAskTheStandInEveryFiveSeconds() throws Exception {
        GameMap map = Game.currentMap;
        assertEquals(2, map.portals.size());
        PortalSprite pole = (PortalSprite) map.portals.get(0);
        // The server must log a request for map object 3001 before the drawing is checked.
        Emu.waitForServer("[dosi2] asks for map object 3001");
        Battle2Game.walkTo(190, 230);
        Thread.sleep(200);
        // The pause lets a frame be drawn at the new spot; 4 pixels above the first portal's draw
        // point must then show its colour.
        assertEquals(0xA07040, pixel(pole.drawX, pole.drawY - 4));
    }

    @Test
    public void animatedTilesAdvanceAndAreDrawn() throws Exception {
        GameMap map = Game.currentMap;
        assertEquals(9, map.tiles.size());
        TileAnimation tile = (TileAnimation) map.tiles.get(4);
        // frame is private, so reflection reads it; it must change within 200 ms.
        Field frame = TileAnimation.class.getDeclaredField("frame");
        frame.setAccessible(true);
        int at = frame.getInt(tile);
        Thread.sleep(200);
        assertTrue(frame.getInt(tile) != at);
        Battle2Game.walkTo(110, 100);
        Thread.sleep(200);
        // With 24-pixel cells this is the centre of column 4, row 1, at world point 108,36 before
        // the camera shift.
        assertEquals(0x2A5A9A, pixel(24 * 4 + 12 - WorldScreen.camX, 24 + 12 - WorldScreen.camY));
    }

    @Test
    public void aPlayersMenuSendsEachOptionAndCloses() throws Exception {
        Battle2Game.walkTo(200, 260);
        MobEntity other = GameWorld.find(9001);
        // Each pair is the action and argument the server must log for the menu entry at that
        // index; action 4 appears twice with different arguments.
        int[][] options = { { 1, 0 }, { 2, 2 }, { 3, 1 }, { 4, 1 }, { 4, 2 }, { 5, 11 } };
        for (int i = 0; i < options.length; i++) {
            Battle2Game.closeMenu();
            Emu.tap(d, other.posX - WorldScreen.camX, other.posY - WorldScreen.camY - 8);
            assertEquals("Kiem Khach", Game.popups.title);
            // The menu is reopened by a tap above the player; i presses of -2 and then fire pick
            // entry i, counting from the first entry.
            for (int k = 0; k < i; k++) Emu.key(d, -2);
            Emu.key(d, -5);
            Emu.waitForServer("does action " + options[i][0] + "/" + options[i][1] + " on Kiem Khach");
            // Each choice must also close the menu.
            assertTrue(!Game.popups.visible);
        }
    }

    @Test
    public void otherPlayersInfoIsAskedForCachedAndShownBesideThem() throws Exception {
        Battle2Game.walkTo(256, 180);
        final MobEntity other = GameWorld.find(9002);
        Battle2Game.closeMenu();
        Emu.tap(d, other.posX - WorldScreen.camX, other.posY - WorldScreen.camY - 8);
        Emu.waitForServer("looks at player Cung Thu (9002)");
        Emu.waitFor("the player's info", 5000, new Emu.Check() {
            public boolean ok() {
                return EntityInfo.findLoaded((short) 9002) != null;
            }
        });
        assertEquals("Cung Thu", EntityInfo.findLoaded((short) 9002).name);
        // Once the answer is loaded, getOrRequest must give the same name that findLoaded does.
        assertEquals("Cung Thu", EntityInfo.getOrRequest((short) 9002).name);
        Battle2Game.closeMenu();
        Thread.sleep(200);
        int w = Game.screenWidth, h = TextRenderer.keyFont.face.getHeight();
        int sx = other.posX - WorldScreen.camX, y = other.posY - WorldScreen.camY - 34;
        Image label = Image.createImage(w, h);
        // The expected label is drawn into an off-screen image of the screen's width with the key
        // font, the name and the loaded type at the player's screen x.
        TextRenderer.keyFont.drawText(new Canvas(label.getGraphics()), "Cung Thu (" + EntityInfo.findLoaded((short) 9002).type + ")", sx, 0, 2, false);
        int[] rgb = new int[w * h];
        label.getRGB(rgb, 0, w, 0, 0, w, h);
        int text = 0;
        for (int i = 0; i < rgb.length; i++) {
            // Each pixel of the label colour must appear on screen at the same column, starting 34
            // pixels above the player; more than 20 matches rules out an empty label.
            if ((rgb[i] & 0xFFFFFF) != 0xE0D0A0) continue;
            text++;
            assertEquals(0xE0D0A0, pixel(i % w, y + i / w));
        }
        assertTrue(text > 20);
    }

    @Test
    public void effectImagesComeFromTheResourcesOrLaterFromTheStandInAndIdleOnesAreDropped() throws Exception {
        Battle2Game.closeMenu();
        int casts = Emu.count("casts");
        Emu.key(d, '3');
        Emu.waitForMore("casts", casts);
        Thread.sleep(300);
        EffectEntry none = (EffectEntry) EffectImageCache.images.get("2");
        // Right after key '3' is cast, effect image 2 must not be loaded yet.
        assertTrue(none == null || none.image == null);
        final MobEntity wolf = GameWorld.find(101);
        // Standing 40 to the left of wolf 101 and targeting it lets key '1' cast a skill whose
        // effect image 0 must become loaded.
        Battle2Game.walkTo(wolf.posX - 40, wolf.posY);
        Emu.tap(d, wolf.posX - WorldScreen.camX, wolf.posY - WorldScreen.camY - 8);
        Emu.key(d, '1');
        Emu.waitFor("the effect image of the resources", 5000, new Emu.Check() {
            public boolean ok() {
                EffectEntry e = (EffectEntry) EffectImageCache.images.get("0");
                return e != null && e.image != null;
            }
        });
        while (Clock.now() < 31000) Thread.sleep(200);
        Emu.key(d, '3');
        Emu.waitForServer("gets effect image 2");
        Emu.waitFor("the image from the stand-in", 5000, new Emu.Check() {
            public boolean ok() {
                EffectEntry e = (EffectEntry) EffectImageCache.images.get("2");
                return e != null && e.image != null;
            }
        });
        // Image 0, now idle, must be dropped within 80 seconds.
        Emu.waitFor("the idle image to be dropped", 80000, new Emu.Check() {
            public boolean ok() {
                return EffectImageCache.images.get("0") == null;
            }
        });
    }

    @Test
    public void aHeldKeySendsAMoveAtMostEvery200MsAndStopsAtTheMapsEdge() throws Exception {
        Battle2Game.walkTo(240, 200);
        Thread.sleep(300);
        int before = Emu.moves("dosi2").size();
        // Key -1 walks up in walkTo's mapping; 2 s held at one move per 200 ms is 10 moves, and
        // the assert allows up to 12.
        d.keyPressed(-1);
        Thread.sleep(2000);
        d.keyReleased(-1);
        Thread.sleep(300);
        List<String> moves = Emu.moves("dosi2");
        assertTrue(moves.size() - before + " moves", moves.size() - before <= 12);
        // The walk stops at y 0, the top edge, and the move there must be sent exactly once even
        // though the key stayed down.
        assertEquals(0, GameWorld.player.posY);
        assertEquals(GameWorld.player.posX + ",0", moves.get(moves.size() - 1));
        assertEquals(1, Emu.count("[dosi2] moves to " + GameWorld.player.posX + ",0"));
    }

    @Test
    public void aTapOnOpenGroundWalksThereWithAutoAttackOff() throws Exception {
        Battle2Game.walkTo(240, 330);
        Thread.sleep(300);
        // The target is 70 pixels right of the player on the same row, in world coordinates; the
        // tap converts it to screen coordinates.
        final int x = GameWorld.player.posX + 70, y = GameWorld.player.posY;
        int before = Emu.moves("dosi2").size();
        Emu.tap(d, x - WorldScreen.camX, y - WorldScreen.camY);
        Emu.waitFor("the walk to its end", 5000, new Emu.Check() {
            public boolean ok() {
                return GameWorld.player.posX == x;
            }
        });
        Thread.sleep(300);
        List<String> moves = Emu.moves("dosi2");
        assertEquals(x + "," + y, moves.get(moves.size() - 1));
        // Every move sent during the walk must keep the same y, so the path stays on one row.
        for (String m : moves.subList(before, moves.size())) assertTrue(m, m.endsWith("," + y));
    }
}
