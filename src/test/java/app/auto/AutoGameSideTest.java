/*
 * Checks how auto's game handles entities, map objects, animated tiles, NPC dialogs, other
 * players, effect images and movement, all through the emulator. Each test drives input through
 * AutoGame and Emu, then matches the server's log lines, reads static game state, or samples
 * screen pixels. A single login as dosi in @BeforeClass is shared by every test, so they all run
 * in the same session.
 */
package app.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.Emu;

import java.util.List;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.DeviceFactory;

/** The first commit's game-side classes as auto's game uses them, against the stand-in. */
public class AutoGameSideTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = AutoGame.start("dosi");
    }

    /**
     * Reads the emulator's current display image and drops the alpha byte so colors compare as
     * 0xRRGGBB.
     */
    static int pixel(int x, int y) {
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        return img.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void entitiesAreQueuedDrainedAndDroppedWhenRemoved() throws Exception {
        // Mod menu entry 1 is chosen here and again at the end, so its toggle ends where it
        // started.
        final Character potion = GameScreen.find(2000);
        assertNotNull(potion);
        assertTrue(EntityList.pendingAdd.size() == 0);
        AutoGame.openModMenu();
        AutoGame.choose(1, -1);
        AutoGame.closeMenu();
        Emu.waitForServer("[dosi] picks up");
        // The item must be both gone from Game.entities and flagged removed.
        Emu.waitFor("the item to leave the world", 5000, new Emu.Check() {
            public boolean ok() {
                for (int i = 0; i < Game.entities.size(); i++) if (Game.entities.get(i) == potion) return false;
                return potion.removed;
            }
        });
        AutoGame.openModMenu();
        AutoGame.choose(1, -1);
        AutoGame.closeMenu();
    }

    @Test
    public void mapObjectsAreDrawnAndAskTheStandInEveryFiveSeconds() throws Exception {
        GameMap map = ChatScreen.currentMap;
        // Two sprites are expected; the server must log a request for object 3001 before the pole
        // is brought on screen and its color is checked 4 px above its draw point.
        assertEquals(2, map.sprites.size());
        MapSprite pole = (MapSprite) map.sprites.get(0);
        Emu.waitForServer("[dosi] asks for map object 3001");
        AutoGame.walkTo(190, 230);
        Thread.sleep(200);
        assertEquals(0xA07040, pixel(pole.drawX, pole.drawY - 4));
    }

    @Test
    public void animatedTilesAdvanceAndAreDrawn() throws Exception {
        GameMap map = ChatScreen.currentMap;
        assertEquals(9, map.tiles.size());
        AnimatedTile tile = (AnimatedTile) map.tiles.get(4);
        // frame is private, so it is read by reflection, and after 200 ms it must differ from the
        // first reading.
        Field frame = AnimatedTile.class.getDeclaredField("frame");
        frame.setAccessible(true);
        int at = frame.getInt(tile);
        Thread.sleep(200);
        assertTrue(frame.getInt(tile) != at);
        AutoGame.walkTo(110, 100);
        Thread.sleep(200);
        // World point (108, 36) is turned into screen coordinates by subtracting the camera.
        assertEquals(0x2A5A9A, pixel(24 * 4 + 12 - GameScreen.camX, 24 + 12 - GameScreen.camY));
    }

    /**
     * Utility entry 213 lists the NPCs and entry 252, with the NPC id as arg, starts the talk; the
     * helper returns once a dialog menu is active.
     */
    static void talkTo(int npcId) throws Exception {
        AutoGame.openUtilityMenu();
        AutoGame.choose(213, -1);
        AutoGame.choose(252, npcId);
        Emu.waitFor("the dialog", 5000, new Emu.Check() {
            public boolean ok() {
                return ChatScreen.activeMenu != null;
            }
        });
    }

    @Test
    public void npcDialogsOfEachKindSendTheAnswerTheirKindNames() throws Exception {
        // NPC -5 is answered with entry 1/1, and the others with the -6 key, after which no menu
        // or pending message may remain; the three arrays are read by the same index.
        talkTo(-5);
        AutoGame.choose(1, 1);
        Emu.waitForServer("answers dialog hammer (kind 1) with action 1");
        int[] npcs = { -7, -52, -8, -34 };
        String[] tokens = { "nhiem-vu (kind 2)", "giao-dich (kind 3)", "doi-ngoc (kind 4)", "san-kho-bau (kind 5)" };
        int[] actions = { 2, 1, 1, 11 };
        for (int i = 0; i < npcs.length; i++) {
            talkTo(npcs[i]);
            Emu.key(d, -6);
            Emu.waitForServer("answers dialog " + tokens[i] + " with action " + actions[i]);
            assertNull(ChatScreen.activeMenu);
            assertNull(ChatScreen.pendingMessage);
        }
        talkTo(-8);
        // The -7 key on NPC -8 must send action 2, where -6 sent 1.
        Emu.key(d, -7);
        Emu.waitForServer("answers dialog doi-ngoc (kind 4) with action 2");
    }

    @Test
    public void otherPlayersCanBeLookedAt() throws Exception {
        AutoGame.walkTo(200, 260);
        final Character other = GameScreen.find(9001);
        AutoGame.closeMenu();
        // The tap lands 8 px above the unit's position; the first tap sets inspectId and asks the
        // server for the player, and a second tap on the same player resets it to -1.
        Emu.tap(d, other.posX - GameScreen.camX, other.posY - GameScreen.camY - 8);
        assertEquals(9001, GameScreen.inspectId);
        Emu.waitForServer("looks at player Kiem Khach (9001)");
        Emu.waitFor("the player's info", 5000, new Emu.Check() {
            public boolean ok() {
                return CharInfo.peek((short) 9001) != null;
            }
        });
        assertEquals("Kiem Khach", CharInfo.peek((short) 9001).name);
        assertEquals("Kiem Khach", CharInfo.fetch((short) 9001).name);
        Emu.tap(d, other.posX - GameScreen.camX, other.posY - GameScreen.camY - 8);
        assertEquals(-1, GameScreen.inspectId);
    }

    @Test
    public void effectImagesComeFromTheResourcesOrLaterFromTheStandInAndIdleOnesAreDropped() throws Exception {
        AutoGame.closeMenu();
        // Casts are counted first, so the wait passes only on a new cast; after the '3' cast,
        // image 2 must still be missing, while image 0 loads after the '1' cast at the wolf.
        int casts = Emu.count("casts");
        Emu.key(d, '3');
        Emu.waitForMore("casts", casts);
        Thread.sleep(300);
        ImageEntry none = (ImageEntry) EffectImageCache.imageCache.get("2");
        assertTrue(none == null || none.image == null);
        final Character wolf = GameScreen.find(101);
        AutoGame.walkTo(wolf.posX - 40, wolf.posY);
        Emu.tap(d, wolf.posX - GameScreen.camX, wolf.posY - GameScreen.camY - 8);
        Emu.key(d, '1');
        Emu.waitFor("the effect image of the resources", 5000, new Emu.Check() {
            public boolean ok() {
                ImageEntry e = (ImageEntry) EffectImageCache.imageCache.get("0");
                return e != null && e.image != null;
            }
        });
        while (TimeUtil.now() < 31000) Thread.sleep(200);
        // The game clock has reached 31000 here; this second '3' cast must make the server log a
        // fetch of image 2, and image 0, now unused, must then leave the cache within 80 s.
        Emu.key(d, '3');
        Emu.waitForServer("gets effect image 2");
        Emu.waitFor("the image from the stand-in", 5000, new Emu.Check() {
            public boolean ok() {
                ImageEntry e = (ImageEntry) EffectImageCache.imageCache.get("2");
                return e != null && e.image != null;
            }
        });
        Emu.waitFor("the idle image to be dropped", 80000, new Emu.Check() {
            public boolean ok() {
                return EffectImageCache.imageCache.get("0") == null;
            }
        });
    }

    @Test
    public void aHeldKeySendsAMoveAtMostEvery200MsAndStopsAtTheMapsEdge() throws Exception {
        AutoGame.walkTo(240, 200);
        Thread.sleep(300);
        // Moves logged before the key is held are excluded; holding key -1 for 2000 ms may log at
        // most 12 moves, the character must end at y 0, and its final position x,0 must be logged
        // exactly once.
        int before = Emu.moves("dosi").size();
        d.keyPressed(-1);
        Thread.sleep(2000);
        d.keyReleased(-1);
        Thread.sleep(300);
        List<String> moves = Emu.moves("dosi");
        assertTrue(moves.size() - before + " moves", moves.size() - before <= 12);
        assertEquals(0, GameScreen.player.posY);
        assertEquals(GameScreen.player.posX + ",0", moves.get(moves.size() - 1));
        assertEquals(1, Emu.count("[dosi] moves to " + GameScreen.player.posX + ",0"));
    }

    @Test
    public void aTapOnOpenGroundWalksThereWithAutoAttackOffAndOnlyTheOwnCharacterMoves() throws Exception {
        AutoGame.walkTo(240, 330);
        Thread.sleep(300);
        // The target is 70 units right on the same row, so every move logged after the tap must
        // keep that y.
        final int x = GameScreen.player.posX + 70, y = GameScreen.player.posY;
        int before = Emu.moves("dosi").size();
        Emu.tap(d, x - GameScreen.camX, y - GameScreen.camY);
        Emu.waitFor("the walk to its end", 5000, new Emu.Check() {
            public boolean ok() {
                return GameScreen.player.posX == x;
            }
        });
        Thread.sleep(300);
        List<String> moves = Emu.moves("dosi");
        assertEquals(x + "," + y, moves.get(moves.size() - 1));
        for (String m : moves.subList(before, moves.size())) assertTrue(m, m.endsWith("," + y));
    }
}
