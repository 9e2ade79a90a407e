/*
 * Drives each of AutoMod's jobs the way a player would, through the HUD boxes, the mod menu, the
 * utility menu and the enchant screen, with one login as chienbinh shared by all tests. Most tests
 * count a server log line first and then wait for the count to grow, so lines left by earlier
 * tests can't satisfy the wait. Because every test shares the game's static state, jobs switched
 * on are mostly switched off again. Tests that swap Item.inventory or flags put them back in a
 * finally block.
 */
package app.auto;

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
public class AutoModJobsTest {
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = AutoGame.start("chienbinh");
    }

    /**
     * Mod entry 1 is chosen only when the flag differs, so calling with the current value changes
     * nothing; the assert confirms the toggle took.
     */
    static void master(boolean on) throws Exception {
        if (AutoMod.autoMaster != on) AutoGame.mod(1);
        assertEquals(on, AutoMod.autoMaster);
        AutoGame.closeMenu();
    }

    /**
     * Same as master, for the auto-attack flag through mod entry 2.
     */
    static void attack(boolean on) throws Exception {
        if (AutoMod.autoAttack != on) AutoGame.mod(2);
        assertEquals(on, AutoMod.autoAttack);
        AutoGame.closeMenu();
    }

    /**
     * Every job wait in this class allows 15 s.
     */
    static void waitUntil(String what, Emu.Check c) throws Exception {
        Emu.waitFor(what, 15000, c);
    }


    /**
     * Returns the first bag item whose name matches, or null.
     */
    static Item inBag(String name) {
        for (int i = 0; i < Item.inventory.size(); i++) {
            Item it = (Item) Item.inventory.get(i);
            if (it.name.equals(name)) return it;
        }
        return null;
    }

    /**
     * Returns the first entity with that name; calling name.equals keeps an entity with a null
     * name from throwing.
     */
    static Character mob(String name) {
        for (int i = 0; i < Game.entities.size(); i++) {
            Character c = (Character) Game.entities.get(i);
            if (name.equals(c.name)) return c;
        }
        return null;
    }

    @Test
    public void hudBoxesOpenTheMenusAndToggleAutoMaster() throws Exception {
        // The box at (20, 80) opens the utility menu and -7 closes it; the box at (20, 55) flips
        // autoMaster, so two taps bring it back to its starting value.
        AutoGame.openUtilityMenu();
        assertTrue(ChatScreen.menuHost.visible);
        assertEquals("MENU TIEN ICH", ChatScreen.menuHost.title);
        Emu.key(d, -7);
        assertFalse(ChatScreen.menuHost.visible);
        boolean before = AutoMod.autoMaster;
        AutoGame.closeMenu();
        Emu.tap(d, 20, 55);
        assertEquals(!before, AutoMod.autoMaster);
        Emu.tap(d, 20, 55);
        assertEquals(before, AutoMod.autoMaster);
    }

    @Test
    public void autoAttackKillsTheNearestMonsterWhichRespawns() throws Exception {
        // Counts are taken before the job starts, so only a new death and a new respawn pass the
        // waits.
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
        Emu.waitForMore("casts", Emu.count("casts"));
        // After 400 ms of holding left, no new cast may appear in the next 1200 ms, and releasing
        // the key must let casts resume.
        d.keyPressed(-3);
        Thread.sleep(400);
        int casts = Emu.count("casts");
        Thread.sleep(1200);
        assertEquals(casts, Emu.count("casts"));
        d.keyReleased(-3);
        Emu.waitForMore("casts", casts);
        attack(false);
    }

    @Test
    public void groundItemsInReachArePickedUp() throws Exception {
        master(true);
        // Turning master on must leave pickup on.
        assertTrue(AutoMod.autoPickup);
        Emu.waitForServer("picks up");
    }

    @Test
    public void deathSendsTheReviveAndTheStandInRevivesAtTheChosenPlace() throws Exception {
        master(true);
        attack(false);
        // Mod entry 4 steps through three settings: revive in the village (mode 0), revive in
        // place (mode 1), then off.
        AutoGame.mod(4);
        assertTrue(AutoMod.autoRevive);
        assertEquals(0, AutoMod.reviveMode);
        int village = Emu.count("revives in the village");
        fightTheScorpion();
        Emu.waitForMore("revives in the village", village);
        AutoGame.mod(4);
        assertEquals(1, AutoMod.reviveMode);
        int inPlace = Emu.count("revives in place");
        fightTheScorpion();
        Emu.waitForMore("revives in place", inPlace);
        AutoGame.mod(4);
        assertFalse(AutoMod.autoRevive);
        AutoGame.walkTo(240, 200);
    }

    /**
     * Auto-attack stays off while walking to 60 units left of the scorpion and tapping 8 px above
     * it, so the tap only sets it as target; attack is then switched on until the character's
     * state becomes 4.
     */
    private void fightTheScorpion() throws Exception {
        attack(false);
        final Character scorpion = mob("Bo cap doc");
        AutoGame.walkTo(scorpion.posX - 60, scorpion.posY);
        Emu.tap(d, scorpion.posX - GameScreen.camX, scorpion.posY - GameScreen.camY - 8);
        assertTrue(GameScreen.target == scorpion);
        attack(true);
        waitUntil("the player to die", new Emu.Check() {
            public boolean ok() {
                return GameScreen.player.state == 4;
            }
        });
        attack(false);
    }

    @Test
    public void potionsAreUsedBelowTheThresholdWithTheirCooldown() throws Exception {
        master(true);
        // Entry 5 then 21/85 sets the HP threshold to 85, and entry 6 then 22/85 does the same for
        // MP; the same entries with arg 0 are chosen at the end.
        AutoGame.mod(5);
        AutoGame.choose(21, 85);
        AutoGame.openModMenu();
        AutoGame.choose(6, -1);
        AutoGame.choose(22, 85);
        assertTrue(AutoMod.autoHealHp && AutoMod.hpThreshold == 85 && AutoMod.autoHealMp && AutoMod.mpThreshold == 85);
        int hp = Emu.count("drinks Binh HP"), mp = Emu.count("drinks Binh MP");
        attack(true);
        Emu.waitForMore("drinks Binh HP", hp);
        int drunk = Emu.count("drinks Binh HP");
        // With a 2000 ms HP potion cooldown, no further HP drink may be logged within 1200 ms of
        // the first.
        assertEquals(2000, PlayerState.cooldowns[0].durationMs);
        Thread.sleep(1200);
        assertEquals(drunk, Emu.count("drinks Binh HP"));
        Emu.waitForMore("drinks Binh MP", mp);
        attack(false);
        AutoGame.mod(5);
        AutoGame.choose(21, 0);
        AutoGame.openModMenu();
        AutoGame.choose(6, -1);
        AutoGame.choose(22, 0);
    }

    @Test
    public void mountHolyFireAndOilAreUsed() throws Exception {
        master(true);
        attack(false);
        // Entry 7 then 23/1 must make the character ride, and 23/0 is chosen at the end; entries
        // 17 and 18 are each chosen twice, once on and once off.
        AutoGame.mod(7);
        AutoGame.choose(23, 1);
        Emu.waitForServer("rides Ngua");
        AutoGame.mod(17);
        Emu.waitForServer("lights a holy fire");
        AutoGame.mod(18);
        Emu.waitForServer("pours oil on fire");
        AutoGame.mod(17);
        AutoGame.mod(18);
        AutoGame.mod(7);
        AutoGame.choose(23, 0);
    }

    @Test
    public void sellNowSellsUnboundEquipmentOfTheChosenColours() throws Exception {
        master(true);
        // 24/0 flips the sell-when-full flag, and 24/5 starts a sale that must sell both logged
        // items while Gang tay stays in the bag; 24/0 is chosen again at the end.
        AutoGame.mod(8);
        AutoGame.choose(24, 0);
        assertTrue(AutoMod.autoSellWhenFull);
        AutoGame.choose(24, 5);
        Emu.waitForServer("sells Ao vai");
        Emu.waitForServer("sells Mu da");
        waitUntil("the sale to end", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.sellingInProgress;
            }
        });
        assertNotNull(inBag("Gang tay"));
        AutoGame.choose(24, 0);
    }

    @Test
    public void aFullBagWithNothingToSellSaysSoOnce() throws Exception {
        master(true);
        AutoGame.mod(8);
        AutoGame.choose(24, 0);
        assertTrue(AutoMod.autoSellWhenFull);
        AutoGame.closeMenu();
        // The private message field is read by reflection, and 24 copies of Gang tay fill the bag;
        // once the message appears it is cleared and must not return within 1500 ms, and the bag
        // must not have been replaced.
        final Field message = ChatScreen.class.getDeclaredField("info");
        message.setAccessible(true);
        ItemList bag = Item.inventory, full = new ItemList();
        for (int i = 0; i < 24; i++) full.add(inBag("Gang tay"));
        Item.inventory = full;
        try {
            waitUntil("the full-bag message", new Emu.Check() {
                public boolean ok() throws Exception {
                    return "Hanh trang day: Tu dong ban do...".equals(message.get(null));
                }
            });
            message.set(null, null);
            Thread.sleep(1500);
            assertFalse("Hanh trang day: Tu dong ban do...".equals(message.get(null)));
            assertTrue(Item.inventory == full);
        } finally {
            // Restores the flags and the real bag even when a wait fails.
            AutoMod.autoSellWhenFull = false;
            AutoMod.sellingInProgress = false;
            Item.inventory = bag;
        }
    }

    @Test
    public void sellNowWithAnEmptyBagSaysSo() throws Exception {
        ItemList bag = Item.inventory;
        Item.inventory = new ItemList();
        AutoMod.sellingInProgress = false;
        try {
            // With an empty bag the sale must not start.
            AutoMod.startAutoSell();
            assertFalse(AutoMod.sellingInProgress);
        } finally {
            Item.inventory = bag;
        }
    }

    @Test
    public void petIsFedUntilItsGrowthIsFull() throws Exception {
        // Entry 9 then 25/0 starts feeding, and the job must switch itself off once growth equals
        // growthMax.
        AutoGame.mod(9);
        AutoGame.choose(25, 0);
        assertTrue(AutoMod.petFeed);
        Emu.waitForServer("feeds Keo pet");
        waitUntil("the pet to be full", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.petFeed;
            }
        });
        assertEquals(AutoMod.findPet().growthMax, AutoMod.findPet().growth);
    }

    private int framesInOneSecond() throws Exception {
        int start = ChatScreen.frameCount;
        Thread.sleep(1000);
        return ChatScreen.frameCount - start;
    }

    @Test
    public void gameSpeedSetsTheLoopTick() throws Exception {
        // Arg 50 must give a 4 ms tick and arg 10 a 20 ms tick; the fast setting must draw more
        // than 1.5 times the normal frame count, so 60 normal frames need over 90 fast ones.
        AutoGame.mod(10);
        AutoGame.choose(27, 50);
        assertEquals(4, AutoMod.gameTickMs);
        int fast = framesInOneSecond();
        AutoGame.choose(27, 10);
        assertEquals(20, AutoMod.gameTickMs);
        int normal = framesInOneSecond();
        assertTrue(fast + " frames at x5, " + normal + " at x1", fast > normal * 3 / 2);
    }

    @Test
    public void saveNowWritesTheSettings() throws Exception {
        // Entry 11 saves at once; the mod_cfg record must be 32 bytes, with the master flag in
        // byte 0 and the game speed in byte 23.
        AutoGame.mod(11);
        RecordStore rs = RecordStore.openRecordStore("mod_cfg", false);
        byte[] cfg = rs.enumerateRecords(null, null, false).nextRecord();
        rs.closeRecordStore();
        assertEquals(32, cfg.length);
        assertEquals(AutoMod.autoMaster ? 1 : 0, cfg[0]);
        assertEquals(AutoMod.gameSpeed, cfg[23]);
    }

    @Test
    public void autoReloginAfterTheStandInRestarts() throws Exception {
        assertTrue(AutoMod.autoLogin);
        int entries = Emu.count("[chienbinh] chose character");
        // stopServer clears the process, so the later startServer starts a new one instead of
        // returning early; autoLogin must then take the game back through the login screen to a
        // new character choice and the map.
        Emu.stopServer();
        waitUntil("the login screen", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen == ChatScreen.loginScreen;
            }
        });
        Emu.startServer();
        Emu.waitForMore("[chienbinh] chose character", entries);
        AutoGame.inGame();
    }

    @Test
    public void utilityMenuOpensNpcFunctionsAndTheVaultNeedsAGuild() throws Exception {
        AutoGame.openUtilityMenu();
        // 201 opens function 0 of NPC -3, and 210 only closes the menu while there is no guild;
        // 213 with 251/1 lists the map's NPCs, 252/-2 joins a guild, and after that 210 then 240/0
        // opens the vault.
        AutoGame.choose(201, -1);
        Emu.waitForServer("opens function 0 of Lisa (-3)");
        assertTrue(GameScreen.player.guild == null);
        AutoGame.openUtilityMenu();
        AutoGame.choose(210, -1);
        assertFalse(ChatScreen.menuHost.visible);
        AutoGame.openUtilityMenu();
        AutoGame.choose(213, -1);
        AutoGame.choose(251, 1);
        assertEquals("NPC TREN BAN DO", ChatScreen.menuHost.title);
        AutoGame.choose(252, -2);
        Emu.waitForServer("joins the guild");
        waitUntil("the guild", new Emu.Check() {
            public boolean ok() {
                return GameScreen.player.guild != null;
            }
        });
        AutoGame.openUtilityMenu();
        AutoGame.choose(210, -1);
        AutoGame.choose(240, 0);
        Emu.waitForServer("opens the vault of Hiep Si Bac");
    }

    /**
     * Chooses utility entry 204 and waits until the enchant screen is current.
     */
    private EnchantSlot openEnchantScreen() throws Exception {
        AutoGame.openUtilityMenu();
        AutoGame.choose(204, -1);
        waitUntil("the enchant screen", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen instanceof EnchantSlot;
            }
        });
        return (EnchantSlot) ChatScreen.currentScreen;
    }

    @Test
    public void autoEnchantRaisesTheItemToTheTargetAndStopsWhenScrollsRunOut() throws Exception {
        EnchantSlot screen = openEnchantScreen();
        // Fire puts an item in the slot; a tap on the main label opens the auto menu, where 32
        // then 37/7 sets target +7 and 31 starts a job that must stop at subCategory 7.
        Emu.key(d, -5);
        waitUntil("the item in the slot", new Emu.Check() {
            public boolean ok() {
                return EnchantSlot.targetItem != null;
            }
        });
        Emu.tap(d, screen.mainLabel.x, screen.mainLabel.y);
        assertEquals("AUTO CUONG HOA", ChatScreen.menuHost.title);
        AutoGame.choose(32, -1);
        AutoGame.choose(37, 7);
        AutoGame.choose(31, -1);
        assertTrue(AutoMod.autoEnchantOn);
        Emu.waitForServer(" to +7");
        waitUntil("the job to stop at +7", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.autoEnchantOn;
            }
        });
        assertEquals(7, EnchantSlot.targetItem.subCategory);

        Emu.tap(d, screen.mainLabel.x, screen.mainLabel.y);
        AutoGame.choose(32, -1);
        // With target +15 and scroll type 4 after one press of 33, the job must stop when the
        // scrolls run out, after at least three uses and below +15; four more presses of 33 bring
        // the type back to 0.
        AutoGame.choose(37, 15);
        AutoGame.choose(33, -1);
        assertEquals(4, AutoMod.enchantScrollType);
        AutoGame.choose(31, -1);
        Emu.waitForServer("places scroll 4");
        waitUntil("the scrolls to run out", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.autoEnchantOn;
            }
        });
        assertTrue(Emu.count("with Da may man") >= 3);
        assertTrue(EnchantSlot.targetItem.subCategory < 15);
        Emu.tap(d, screen.mainLabel.x, screen.mainLabel.y);
        AutoGame.choose(33, -1);
        AutoGame.choose(33, -1);
        AutoGame.choose(33, -1);
        AutoGame.choose(33, -1);
        assertEquals(0, AutoMod.enchantScrollType);
        Emu.key(d, -7);
    }

    @Test
    public void theModMenusAutoEnchantRefusesAnEmptySlotAndOpensTheSlotFromAfarWithItsMaterials() throws Exception {
        AutoGame.mod(30);
        assertEquals("AUTO CUONG HOA", ChatScreen.menuHost.title);
        int sent = Emu.count("[chienbinh] enchants") + Emu.count("[chienbinh] places scroll");
        AutoGame.choose(31, -1);
        assertFalse(AutoMod.autoEnchantOn);
        // Entry 31 with an empty slot must not start the job, and opening the slot with 36 must
        // send no enchant or scroll packet; levels[0] is set to -1 so the wait passes only after
        // it is rewritten with the scroll count, or 0 when there are none.
        EnchantSlot.levels[0] = -1;
        int opens = Emu.count("[chienbinh] opens function 0 of Phap Su (-36)");
        AutoGame.choose(36, -1);
        Emu.waitForMore("[chienbinh] opens function 0 of Phap Su (-36)", opens);
        final Item scrolls = inBag("Da may man");
        waitUntil("the enchant screen with the material counts", new Emu.Check() {
            public boolean ok() {
                return ChatScreen.currentScreen instanceof EnchantSlot && EnchantSlot.levels[0] == (scrolls == null ? 0 : scrolls.quantity);
            }
        });
        assertEquals(sent, Emu.count("[chienbinh] enchants") + Emu.count("[chienbinh] places scroll"));
        AutoGame.closeMenu();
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
        // Neighbouring bag items must be in sort-rank order, and ids present both before and after
        // the pickups must keep their relative order.
        for (int i = 1; i < Item.inventory.size(); i++)
            assertTrue(AutoMod.getSortRank((Item) Item.inventory.get(i - 1)) <= AutoMod.getSortRank((Item) Item.inventory.get(i)));
        String[] after = order().split(",");
        int last = -1;
        for (String id : before.split(",")) {
            int at = -1;
            for (int i = 0; i < after.length; i++) if (after[i].equals(id)) at = i;
            if (at < 0) continue;
            assertTrue("item " + id + " moved", at > last);
            last = at;
        }
    }

    /**
     * Bag item ids joined by commas, starting with a comma.
     */
    private static String order() {
        StringBuffer s = new StringBuffer(",");
        for (int i = 0; i < Item.inventory.size(); i++) s.append(((Item) Item.inventory.get(i)).id).append(',');
        return s.toString();
    }
}
