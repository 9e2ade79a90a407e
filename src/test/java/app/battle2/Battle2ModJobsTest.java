/*
 * Exercises each job of the mod in a battle2 session started once for the class. Jobs are reached
 * through the HUD boxes, the mod menu and the utility menu, and checked by server log lines and
 * static state. The master and attack helpers flip a switch only when it differs from the wanted
 * state, so a test gets a known state whatever the last test left. Tests that swap the inventory
 * list or set flags directly put them back in finally blocks, because all tests share the session
 * and its statics.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.Emu;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

/** The mod's jobs in AutoMod, each reached through the HUD boxes and the mod menu, against the stand-in. */
public class Battle2ModJobsTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = Battle2Game.start("giapsi2");
    }

    /**
     * Entry 1 toggles the master switch, so it is chosen only when the state differs; the assert
     * confirms that the toggle took.
     */
    static void master(boolean on) throws Exception {
        if (HsoModMenu.autoCombat != on) Battle2Game.mod(1);
        assertEquals(on, HsoModMenu.autoCombat);
        Battle2Game.closeMenu();
    }

    /**
     * Same pattern as master, with entry 2 toggling auto-attack.
     */
    static void attack(boolean on) throws Exception {
        if (HsoModMenu.autoAttack != on) Battle2Game.mod(2);
        assertEquals(on, HsoModMenu.autoAttack);
        Battle2Game.closeMenu();
    }

    static void waitUntil(String what, Emu.Check c) throws Exception {
        Emu.waitFor(what, 15000, c);
    }


    /**
     * First bag item with exactly this name, or null when none matches.
     */
    static InventoryItem inBag(String name) {
        for (int i = 0; i < InventoryItem.items.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.items.get(i);
            if (it.name.equals(name)) return it;
        }
        return null;
    }

    /**
     * Calling equals on the given name keeps monsters with a null name from throwing.
     */
    static MobEntity mob(String name) {
        for (int i = 0; i < GameWorld.mobList.size(); i++) {
            MobEntity c = (MobEntity) GameWorld.mobList.get(i);
            if (name.equals(c.name)) return c;
        }
        return null;
    }

    @Test
    public void hudBoxesOpenTheMenusAndToggleAutoMaster() throws Exception {
        Battle2Game.openUtilityMenu();
        assertTrue(Game.popups.visible);
        assertEquals("MENU TIEN ICH", Game.popups.title);
        // Key -7 must close the utility menu that the box at 20,80 opened.
        Emu.key(d, -7);
        assertFalse(Game.popups.visible);
        boolean before = HsoModMenu.autoCombat;
        Battle2Game.closeMenu();
        // The box at 20,55 toggles the master switch, so two taps must bring it back to where it
        // began.
        Emu.tap(d, 20, 55);
        assertEquals(!before, HsoModMenu.autoCombat);
        Emu.tap(d, 20, 55);
        assertEquals(before, HsoModMenu.autoCombat);
    }

    @Test
    public void autoAttackKillsTheNearestMonsterWhichRespawns() throws Exception {
        // Counting first makes the waits need a death and a respawn newer than any from earlier
        // tests.
        int deaths = Emu.count(", it dies"), respawns = Emu.count("respawns");
        master(true);
        attack(true);
        Emu.waitForMore(", it dies", deaths);
        Emu.waitForMore("respawns", respawns);
        attack(false);
    }

    @Test
    public void aHeldDirectionKeyPausesAutoAttack() throws Exception {
        master(true);
        attack(true);
        // Waiting for one cast makes sure the attack loop is running before the key goes down.
        Emu.waitForMore("casts", Emu.count("casts"));
        // Key -3, left in walkTo's mapping, is held; after 400 ms to settle, no cast may be logged
        // during the next 1.2 s.
        d.keyPressed(-3);
        Thread.sleep(400);
        int casts = Emu.count("casts");
        Thread.sleep(1200);
        assertEquals(casts, Emu.count("casts"));
        d.keyReleased(-3);
        // Releasing the key must let the casts resume.
        Emu.waitForMore("casts", casts);
        attack(false);
    }

    @Test
    public void groundItemsInReachArePickedUp() throws Exception {
        master(true);
        // Pickup is expected to be on whenever master is on.
        assertTrue(HsoModMenu.autoPickup);
        Emu.waitForServer("picks up");
    }

    @Test
    public void deathSendsTheReviveAndTheStandInRevivesAtTheChosenPlace() throws Exception {
        master(true);
        attack(false);
        // Entry 4 steps through revive: the first press gives on with mode 0, the village; the
        // second gives mode 1, in place; the third turns it off.
        Battle2Game.mod(4);
        assertTrue(HsoModMenu.autoRevive);
        assertEquals(0, HsoModMenu.reviveMode);
        int village = Emu.count("revives in the village");
        fightTheScorpion();
        Emu.waitForMore("revives in the village", village);
        Battle2Game.mod(4);
        assertEquals(1, HsoModMenu.reviveMode);
        int inPlace = Emu.count("revives in place");
        fightTheScorpion();
        Emu.waitForMore("revives in place", inPlace);
        Battle2Game.mod(4);
        assertFalse(HsoModMenu.autoRevive);
        // After two deaths the player goes back to a known spot for later tests.
        Battle2Game.walkTo(240, 200);
    }

    private void fightTheScorpion() throws Exception {
        attack(false);
        final MobEntity scorpion = mob("Bo cap doc");
        // The scorpion is approached from 60 pixels to its left and tapped, so it must become the
        // target before attack is turned on.
        Battle2Game.walkTo(scorpion.posX - 60, scorpion.posY);
        Emu.tap(d, scorpion.posX - WorldScreen.camX, scorpion.posY - WorldScreen.camY - 8);
        assertTrue(GameWorld.target == scorpion);
        attack(true);
        waitUntil("the player to die", new Emu.Check() {
            public boolean ok() {
                return GameWorld.player.state == 4;
            }
        });
        attack(false);
    }

    @Test
    public void potionsAreUsedBelowTheThresholdWithTheirCooldown() throws Exception {
        master(true);
        Battle2Game.mod(5);
        // Entry 21 with arg 85 sets the HP threshold; entries 6 and 22 do the same for MP.
        Battle2Game.choose(21, 85);
        Battle2Game.openModMenu();
        Battle2Game.choose(6, -1);
        Battle2Game.choose(22, 85);
        assertTrue(HsoModMenu.autoPotionHp && HsoModMenu.hpThreshold == 85 && HsoModMenu.autoPotionMp && HsoModMenu.mpThreshold == 85);
        int hp = Emu.count("drinks Binh HP"), mp = Emu.count("drinks Binh MP");
        attack(true);
        Emu.waitForMore("drinks Binh HP", hp);
        int drunk = Emu.count("drinks Binh HP");
        // After the first HP drink, slot 0 has a 2000 ms cooldown, so no second drink may come
        // within the next 1.2 s.
        assertEquals(2000, SkillBar.slots[0].cooldownMax);
        Thread.sleep(1200);
        assertEquals(drunk, Emu.count("drinks Binh HP"));
        Emu.waitForMore("drinks Binh MP", mp);
        attack(false);
        Battle2Game.mod(5);
        // Arg 0 resets both thresholds before later tests.
        Battle2Game.choose(21, 0);
        Battle2Game.openModMenu();
        Battle2Game.choose(6, -1);
        Battle2Game.choose(22, 0);
    }

    @Test
    public void mountHolyFireAndOilAreUsed() throws Exception {
        master(true);
        attack(false);
        Battle2Game.mod(7);
        // Choice 23 with arg 1 mounts; entries 17 and 18 light the holy fire and pour oil, and
        // each is chosen again at the end, with 23 and arg 0 for the mount.
        Battle2Game.choose(23, 1);
        Emu.waitForServer("rides Ngua");
        Battle2Game.mod(17);
        Emu.waitForServer("lights a holy fire");
        Battle2Game.mod(18);
        Emu.waitForServer("pours oil on fire");
        Battle2Game.mod(17);
        Battle2Game.mod(18);
        Battle2Game.mod(7);
        Battle2Game.choose(23, 0);
    }

    @Test
    public void sellNowSellsUnboundEquipmentOfTheChosenColours() throws Exception {
        master(true);
        Battle2Game.mod(8);
        // Choice 24 with arg 0 toggles sell-when-full and with arg 5 sells at once.
        Battle2Game.choose(24, 0);
        assertTrue(HsoModMenu.autoSellWhenFull);
        Battle2Game.choose(24, 5);
        Emu.waitForServer("sells Ao vai");
        Emu.waitForServer("sells Mu da");
        waitUntil("the sale to end", new Emu.Check() {
            public boolean ok() {
                return !HsoModMenu.sellRunning;
            }
        });
        // The coat and hat must be sold while the gloves stay; the last 24/0 turns sell-when-full
        // off again.
        assertNotNull(inBag("Gang tay"));
        Battle2Game.choose(24, 0);
    }

    @Test
    public void aFullBagWithNothingToSellSaysSoOnce() throws Exception {
        master(true);
        Battle2Game.mod(8);
        Battle2Game.choose(24, 0);
        assertTrue(HsoModMenu.autoSellWhenFull);
        Battle2Game.closeMenu();
        // toast is private, so reflection reads and clears it.
        final Field message = Game.class.getDeclaredField("toast");
        message.setAccessible(true);
        Menu bag = InventoryItem.items, full = new Menu();
        // 24 entries of the gloves that were kept above make a full bag with nothing to sell.
        for (int i = 0; i < 24; i++) full.add(inBag("Gang tay"));
        InventoryItem.items = full;
        try {
            waitUntil("the full-bag message", new Emu.Check() {
                public boolean ok() throws Exception {
                    return "Hanh trang day: Tu dong ban do...".equals(message.get(null));
                }
            });
            // After the toast is cleared, 1.5 s without it coming back shows the message is given
            // once, and the list must still be the swapped one.
            message.set(null, null);
            Thread.sleep(1500);
            assertFalse("Hanh trang day: Tu dong ban do...".equals(message.get(null)));
            assertTrue(InventoryItem.items == full);
        } finally {
            HsoModMenu.autoSellWhenFull = false;
            HsoModMenu.sellRunning = false;
            InventoryItem.items = bag;
        }
    }

    @Test
    public void sellNowWithAnEmptyBagSaysSo() throws Exception {
        Menu bag = InventoryItem.items;
        InventoryItem.items = new Menu();
        HsoModMenu.sellRunning = false;
        try {
            // With an empty bag, startAutoSell must return without setting sellRunning.
            HsoModMenu.startAutoSell();
            assertFalse(HsoModMenu.sellRunning);
        } finally {
            InventoryItem.items = bag;
        }
    }

    @Test
    public void petIsFedUntilItsGrowthIsFull() throws Exception {
        Battle2Game.mod(9);
        Battle2Game.choose(25, 0);
        assertTrue(HsoModMenu.petFeed);
        Emu.waitForServer("feeds Keo pet");
        waitUntil("the pet to be full", new Emu.Check() {
            public boolean ok() {
                return !HsoModMenu.petFeed;
            }
        });
        // Feeding stops on its own once growth reaches growthMax.
        assertEquals(HsoModMenu.findPet().growthMax, HsoModMenu.findPet().growth);
    }

    /**
     * Frames counted over one wall-clock second from the game's frame counter.
     */
    private int framesInOneSecond() throws Exception {
        int start = Game.frameCount;
        Thread.sleep(1000);
        return Game.frameCount - start;
    }

    @Test
    public void gameSpeedSetsTheLoopTick() throws Exception {
        Battle2Game.mod(10);
        // Arg 50 gives frameTicks 4 and arg 10 gives 20, a product of 200 in both cases; the fast
        // run must exceed 1.5 times the normal count, so 40 normal frames need more than 60 fast
        // ones.
        Battle2Game.choose(27, 50);
        assertEquals(4, HsoModMenu.frameTicks);
        int fast = framesInOneSecond();
        Battle2Game.choose(27, 10);
        assertEquals(20, HsoModMenu.frameTicks);
        int normal = framesInOneSecond();
        assertTrue(fast + " frames at x5, " + normal + " at x1", fast > normal * 3 / 2);
    }

    @Test
    public void saveNowWritesTheSettings() throws Exception {
        // Entry 11 writes mod_cfg at once: a 32-byte record whose byte 0 is the master switch and
        // byte 23 the game speed.
        Battle2Game.mod(11);
        RecordStore rs = RecordStore.openRecordStore("mod_cfg", false);
        byte[] cfg = rs.enumerateRecords(null, null, false).nextRecord();
        rs.closeRecordStore();
        assertEquals(32, cfg.length);
        assertEquals(HsoModMenu.autoCombat ? 1 : 0, cfg[0]);
        assertEquals(HsoModMenu.gameSpeed, cfg[23]);
    }

    @Test
    public void autoReloginAfterTheStandInRestarts() throws Exception {
        assertTrue(HsoModMenu.autoLogin);
        int entries = Emu.count("[giapsi2] chose character");
        // Stopping the server must drop the game to its main screen.
        Emu.stopServer();
        waitUntil("the login screen", new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen == Game.mainScreen;
            }
        });
        Emu.startServer();
        // After the restart, auto-login must choose the character again with no input, and the map
        // must load before later tests run.
        Emu.waitForMore("[giapsi2] chose character", entries);
        Battle2Game.inGame();
    }

    @Test
    public void utilityMenuOpensNpcFunctionsAndTheVaultNeedsAGuild() throws Exception {
        Battle2Game.openUtilityMenu();
        Battle2Game.choose(201, -1);
        Emu.waitForServer("opens function 0 of Lisa (-3)");
        // Without a guild, the vault entry 210 must show nothing.
        assertTrue(GameWorld.player.guild == null);
        Battle2Game.openUtilityMenu();
        Battle2Game.choose(210, -1);
        assertFalse(Game.popups.visible);
        Battle2Game.openUtilityMenu();
        Battle2Game.choose(213, -1);
        // Entry 251 with arg 1 lists the NPCs on the map, and 252 with arg -2 joins a guild.
        Battle2Game.choose(251, 1);
        assertEquals("NPC TREN BAN DO", Game.popups.title);
        Battle2Game.choose(252, -2);
        Emu.waitForServer("joins the guild");
        waitUntil("the guild", new Emu.Check() {
            public boolean ok() {
                return GameWorld.player.guild != null;
            }
        });
        Battle2Game.openUtilityMenu();
        Battle2Game.choose(210, -1);
        Battle2Game.choose(240, 0);
        Emu.waitForServer("opens the vault of Hiep Si Bac");
        // A banned guild also blocks the vault; the flag is reset in finally for later tests.
        GameWorld.player.guild.banned = true;
        try {
            Battle2Game.openUtilityMenu();
            Battle2Game.choose(210, -1);
            assertFalse(Game.popups.visible);
        } finally {
            GameWorld.player.guild.banned = false;
        }
    }

    private UpgradeSlot openEnchantScreen() throws Exception {
        Battle2Game.openUtilityMenu();
        Battle2Game.choose(204, -1);
        waitUntil("the enchant screen", new Emu.Check() {
            public boolean ok() {
                return Game.currentScreen instanceof UpgradeSlot;
            }
        });
        return (UpgradeSlot) Game.currentScreen;
    }

    @Test
    public void autoEnchantRaisesTheItemToTheTargetAndStopsWhenScrollsRunOut() throws Exception {
        UpgradeSlot screen = openEnchantScreen();
        // Fire puts an item into the enchant slot.
        Emu.key(d, -5);
        waitUntil("the item in the slot", new Emu.Check() {
            public boolean ok() {
                return UpgradeSlot.target != null;
            }
        });
        Emu.tap(d, screen.button.x, screen.button.y);
        assertEquals("AUTO CUONG HOA", Game.popups.title);
        Battle2Game.choose(32, -1);
        // Choice 37 with arg 7 sets the target that the tier is checked against below, and 31
        // starts the job.
        Battle2Game.choose(37, 7);
        Battle2Game.choose(31, -1);
        assertTrue(HsoModMenu.autoUpgradeRunning);
        Emu.waitForServer(" to +7");
        waitUntil("the job to stop at +7", new Emu.Check() {
            public boolean ok() {
                return !HsoModMenu.autoUpgradeRunning;
            }
        });
        assertEquals(7, UpgradeSlot.target.tier);

        Emu.tap(d, screen.button.x, screen.button.y);
        Battle2Game.choose(32, -1);
        Battle2Game.choose(37, 15);
        Battle2Game.choose(33, -1);
        // Each press of 33 moves the scroll type on; after this one it is 4, and four more presses
        // at the end bring it back to 0.
        assertEquals(4, HsoModMenu.scrollType);
        Battle2Game.choose(31, -1);
        Emu.waitForServer("places scroll 4");
        waitUntil("the scrolls to run out", new Emu.Check() {
            public boolean ok() {
                return !HsoModMenu.autoUpgradeRunning;
            }
        });
        // At least three enchants with Da may man must be logged, and the job must stop below +15
        // because the scrolls run out.
        assertTrue(Emu.count("with Da may man") >= 3);
        assertTrue(UpgradeSlot.target.tier < 15);
        Emu.tap(d, screen.button.x, screen.button.y);
        Battle2Game.choose(33, -1);
        Battle2Game.choose(33, -1);
        Battle2Game.choose(33, -1);
        Battle2Game.choose(33, -1);
        assertEquals(0, HsoModMenu.scrollType);
        Emu.key(d, -7);
    }

    @Test
    public void theModMenusAutoEnchantRefusesAnEmptySlotAndOpensTheSlotFromAfarWithItsMaterials() throws Exception {
        Battle2Game.mod(30);
        assertEquals("AUTO CUONG HOA", Game.popups.title);
        int sent = Emu.count("[giapsi2] enchants") + Emu.count("[giapsi2] places scroll");
        // With the slot empty, starting from the mod menu must neither run the job nor send
        // anything.
        Battle2Game.choose(31, -1);
        assertFalse(HsoModMenu.autoUpgradeRunning);
        // Setting the first count to -1 lets the wait below see it refilled from the server.
        UpgradeSlot.matCounts[0] = -1;
        int opens = Emu.count("[giapsi2] opens function 0 of Phap Su (-36)");
        Battle2Game.choose(36, -1);
        Emu.waitForMore("[giapsi2] opens function 0 of Phap Su (-36)", opens);
        final InventoryItem scrolls = inBag("Da may man");
        waitUntil("the enchant screen with the material counts", new Emu.Check() {
            public boolean ok() {
                // The refilled count must equal the bag's quantity of the stones, or 0 when none
                // are carried.
                return Game.currentScreen instanceof UpgradeSlot && UpgradeSlot.matCounts[0] == (scrolls == null ? 0 : scrolls.quantity);
            }
        });
        // None of these steps may have sent an enchant or a scroll placement.
        assertEquals(sent, Emu.count("[giapsi2] enchants") + Emu.count("[giapsi2] places scroll"));
        Battle2Game.closeMenu();
    }

    @Test
    public void inventoryUpdatesKeepTheOrder() throws Exception {
        master(true);
        int picks = Emu.count("picks up");
        String before = order();
        attack(true);
        Emu.waitForMore("picks up", picks);
        attack(false);
        Thread.sleep(300);
        // After the pickups, the bag must be sorted by getItemRank in ascending order.
        for (int i = 1; i < InventoryItem.items.size(); i++)
            assertTrue(HsoModMenu.getItemRank((InventoryItem) InventoryItem.items.get(i - 1)) <= HsoModMenu.getItemRank((InventoryItem) InventoryItem.items.get(i)));
        String[] after = order().split(",");
        int last = -1;
        // Items present both before and after must keep their relative order, so each one's new
        // index must exceed the last; items that are gone are skipped.
        for (String id : before.split(",")) {
            int at = -1;
            for (int i = 0; i < after.length; i++) if (after[i].equals(id)) at = i;
            if (at < 0) continue;
            assertTrue("item " + id + " moved", at > last);
            last = at;
        }
    }

    private static String order() {
        // The leading comma wraps every id in commas, for example ids 7 and 9 give ",7,9,", and
        // the empty first piece after split sits at index 0 in both lists.
        StringBuffer s = new StringBuffer(",");
        for (int i = 0; i < InventoryItem.items.size(); i++) s.append(((InventoryItem) InventoryItem.items.get(i)).id).append(',');
        return s.toString();
    }
}
