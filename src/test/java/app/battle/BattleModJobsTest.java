/*
 * Exercises AutoMod's jobs through the running game: HUD taps and mod-menu entries switch them,
 * and the effects are checked in the game's static state and in the log lines the server side
 * writes. All tests share one session, logged in once as giapsi, along with static fields such as
 * AutoMod's flags and InventoryItem.inventory. Because JUnit does not fix test order, each test
 * sets the toggles it relies on and switches changed ones back or restores them in finally. Log
 * counts taken before an action serve as baselines for waitForMore, so only new lines count.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.Emu;

import java.lang.reflect.Field;

import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

/** The mod's jobs in AutoMod, each reached through the HUD boxes and the mod menu, against the stand-in. */
public class BattleModJobsTest {
    /**
     * Set once in start and used by every test for taps and key presses.
     */
    static DisplayAccess d;

    @BeforeClass
    public static void start() throws Exception {
        d = BattleGame.start("giapsi");
    }

    /**
     * mod(1) flips autoMaster, so it is pressed only when the flag differs. For example, a false
     * flag with on true takes one press and ends true.
     */
    static void master(boolean on) throws Exception {
        if (AutoMod.autoMaster != on) BattleGame.mod(1);
        assertEquals(on, AutoMod.autoMaster);
        BattleGame.closeMenu();
    }

    /**
     * Same pattern as master, using mod entry 2 for autoAttack.
     */
    static void attack(boolean on) throws Exception {
        if (AutoMod.autoAttack != on) BattleGame.mod(2);
        assertEquals(on, AutoMod.autoAttack);
        BattleGame.closeMenu();
    }

    /**
     * Uses a fixed 15-second limit for the slower jobs.
     */
    static void waitUntil(String what, Emu.Check c) throws Exception {
        Emu.waitFor(what, 15000, c);
    }


    /**
     * Returns the first item with that exact name, or null if none matches.
     */
    static InventoryItem inBag(String name) {
        for (int i = 0; i < InventoryItem.inventory.size(); i++) {
            InventoryItem it = (InventoryItem) InventoryItem.inventory.get(i);
            if (it.name.equals(name)) return it;
        }
        return null;
    }

    /**
     * Every unit is cast to Monster. Calling equals on the argument tolerates units whose name is
     * null.
     */
    static Monster mob(String name) {
        for (int i = 0; i < GameState.units.size(); i++) {
            Monster c = (Monster) GameState.units.get(i);
            if (name.equals(c.name)) return c;
        }
        return null;
    }

    @Test
    public void hudBoxesOpenTheMenusAndToggleAutoMaster() throws Exception {
        // The box at (20, 80) opens the utility menu and -7 closes it. The box at (20, 55) flips
        // autoMaster, so two taps restore its starting value.
        BattleGame.openUtilityMenu();
        assertTrue(GameScreen.popupMenu.visible);
        assertEquals("MENU TIEN ICH", GameScreen.popupMenu.title);
        Emu.key(d, -7);
        assertFalse(GameScreen.popupMenu.visible);
        boolean before = AutoMod.autoMaster;
        BattleGame.closeMenu();
        Emu.tap(d, 20, 55);
        assertEquals(!before, AutoMod.autoMaster);
        Emu.tap(d, 20, 55);
        assertEquals(before, AutoMod.autoMaster);
    }

    @Test
    public void autoAttackKillsTheNearestMonsterWhichRespawns() throws Exception {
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
        // The key is held for 400 ms first so a cast already under way can log. After that, no new
        // cast may appear during the 1200 ms that follow.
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
        // Switching master on is expected to leave autoPickup on, with no separate toggle.
        assertTrue(AutoMod.autoPickup);
        Emu.waitForServer("picks up");
    }

    @Test
    public void deathSendsTheReviveAndTheStandInRevivesAtTheChosenPlace() throws Exception {
        master(true);
        attack(false);
        // mod(4) cycles through three states: the first press turns autoRevive on with mode 0, the
        // second selects mode 1, and the third turns it off.
        BattleGame.mod(4);
        assertTrue(AutoMod.autoRevive);
        assertEquals(0, AutoMod.reviveMode);
        int village = Emu.count("revives in the village");
        fightTheScorpion();
        Emu.waitForMore("revives in the village", village);
        BattleGame.mod(4);
        assertEquals(1, AutoMod.reviveMode);
        int inPlace = Emu.count("revives in place");
        fightTheScorpion();
        Emu.waitForMore("revives in place", inPlace);
        BattleGame.mod(4);
        assertFalse(AutoMod.autoRevive);
        // Moves back to open ground so later tests do not start beside the scorpion.
        BattleGame.walkTo(240, 200);
    }

    private void fightTheScorpion() throws Exception {
        attack(false);
        final Monster scorpion = mob("Bo cap doc");
        // Stands 60 px to the left of the monster. The tap converts its world position to screen
        // coordinates by subtracting the camera, aiming 8 px above its y.
        BattleGame.walkTo(scorpion.x - 60, scorpion.y);
        Emu.tap(d, scorpion.x - GameState.camX, scorpion.y - GameState.camY - 8);
        assertTrue(GameState.target == scorpion);
        attack(true);
        waitUntil("the player to die", new Emu.Check() {
            public boolean ok() {
                // The test takes state 4 as the player having died.
                return GameState.player.state == 4;
            }
        });
        attack(false);
    }

    @Test
    public void potionsAreUsedBelowTheThresholdWithTheirCooldown() throws Exception {
        master(true);
        BattleGame.mod(5);
        // Entry 21 with param 85 sets the HP threshold from the submenu that mod(5) opens. Entry 6
        // of the mod menu leads to entry 22 for MP.
        BattleGame.choose(21, 85);
        BattleGame.openModMenu();
        BattleGame.choose(6, -1);
        BattleGame.choose(22, 85);
        assertTrue(AutoMod.autoHealHp && AutoMod.healHpPercent == 85 && AutoMod.autoHealMp && AutoMod.healMpPercent == 85);
        int hp = Emu.count("drinks Binh HP"), mp = Emu.count("drinks Binh MP");
        attack(true);
        Emu.waitForMore("drinks Binh HP", hp);
        int drunk = Emu.count("drinks Binh HP");
        // With a 2000 ms cooldown, the 1200 ms sleep that follows must see no second HP drink.
        assertEquals(2000, GameData.potionCooldowns[0].duration);
        Thread.sleep(1200);
        assertEquals(drunk, Emu.count("drinks Binh HP"));
        Emu.waitForMore("drinks Binh MP", mp);
        attack(false);
        BattleGame.mod(5);
        // Param 0 switches both potion settings back off for other tests.
        BattleGame.choose(21, 0);
        BattleGame.openModMenu();
        BattleGame.choose(6, -1);
        BattleGame.choose(22, 0);
    }

    @Test
    public void mountHolyFireAndOilAreUsed() throws Exception {
        master(true);
        attack(false);
        BattleGame.mod(7);
        // Param 1 of entry 23 picks the mount and param 0 clears it at the end. Entries 17 and 18
        // are each pressed twice, so they end off.
        BattleGame.choose(23, 1);
        Emu.waitForServer("rides Ngua");
        BattleGame.mod(17);
        Emu.waitForServer("lights a holy fire");
        BattleGame.mod(18);
        Emu.waitForServer("pours oil on fire");
        BattleGame.mod(17);
        BattleGame.mod(18);
        BattleGame.mod(7);
        BattleGame.choose(23, 0);
    }

    @Test
    public void sellNowSellsUnboundEquipmentOfTheChosenColours() throws Exception {
        master(true);
        BattleGame.mod(8);
        // Param 0 of entry 24 turns selling on a full bag on, and choosing it again at the end
        // turns it off. Param 5 starts an immediate sale.
        BattleGame.choose(24, 0);
        assertTrue(AutoMod.autoSellWhenFull);
        BattleGame.choose(24, 5);
        Emu.waitForServer("sells Ao vai");
        Emu.waitForServer("sells Mu da");
        waitUntil("the sale to end", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.autoSellActive;
            }
        });
        // The gloves must survive the sale, because the test expects them not to be among the
        // items sold.
        assertNotNull(inBag("Gang tay"));
        BattleGame.choose(24, 0);
    }

    @Test
    public void aFullBagWithNothingToSellSaysSoOnce() throws Exception {
        master(true);
        BattleGame.mod(8);
        BattleGame.choose(24, 0);
        assertTrue(AutoMod.autoSellWhenFull);
        BattleGame.closeMenu();
        // toast is a private static field, so it is read and cleared through reflection; get(null)
        // needs no instance.
        final Field message = GameScreen.class.getDeclaredField("toast");
        message.setAccessible(true);
        Menu bag = InventoryItem.inventory, full = new Menu();
        // Twenty-four references to one item fill the bag. If nothing is sold, the inventory stays
        // this same object.
        for (int i = 0; i < 24; i++) full.add(inBag("Gang tay"));
        InventoryItem.inventory = full;
        try {
            waitUntil("the full-bag message", new Emu.Check() {
                public boolean ok() throws Exception {
                    return "Hanh trang day: Tu dong ban do...".equals(message.get(null));
                }
            });
            // After the message is cleared, 1500 ms without it reappearing shows it is shown only
            // once per full bag.
            message.set(null, null);
            Thread.sleep(1500);
            assertFalse("Hanh trang day: Tu dong ban do...".equals(message.get(null)));
            assertTrue(InventoryItem.inventory == full);
        } finally {
            // Restores the flags and the real bag even if the wait fails, since later tests share
            // them.
            AutoMod.autoSellWhenFull = false;
            AutoMod.autoSellActive = false;
            InventoryItem.inventory = bag;
        }
    }

    @Test
    public void sellNowWithAnEmptyBagSaysSo() throws Exception {
        Menu bag = InventoryItem.inventory;
        InventoryItem.inventory = new Menu();
        AutoMod.autoSellActive = false;
        try {
            // With nothing to sell, startAutoSell must return without leaving the sale flag set.
            AutoMod.startAutoSell();
            assertFalse(AutoMod.autoSellActive);
        } finally {
            InventoryItem.inventory = bag;
        }
    }

    @Test
    public void petIsFedUntilItsGrowthIsFull() throws Exception {
        BattleGame.mod(9);
        BattleGame.choose(25, 0);
        assertTrue(AutoMod.petAutoFeed);
        Emu.waitForServer("feeds Keo pet");
        // The job clears petAutoFeed by itself, and by then growth must equal maxGrowth.
        waitUntil("the pet to be full", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.petAutoFeed;
            }
        });
        assertEquals(AutoMod.findPet().maxGrowth, AutoMod.findPet().growth);
    }

    /**
     * Counts frames over one second of wall time, so the result varies with machine load.
     */
    private int framesInOneSecond() throws Exception {
        int start = GameScreen.frameCount;
        Thread.sleep(1000);
        return GameScreen.frameCount - start;
    }

    @Test
    public void gameSpeedSetsTheLoopTick() throws Exception {
        BattleGame.mod(10);
        // Param 50 gives a 4 ms tick and param 10 gives 20 ms. The faster run must exceed 1.5
        // times the slower: for example, 50 normal frames need more than 50 * 3 / 2 = 75 fast
        // ones.
        BattleGame.choose(27, 50);
        assertEquals(4, AutoMod.tickRateMs);
        int fast = framesInOneSecond();
        BattleGame.choose(27, 10);
        assertEquals(20, AutoMod.tickRateMs);
        int normal = framesInOneSecond();
        assertTrue(fast + " frames at x5, " + normal + " at x1", fast > normal * 3 / 2);
    }

    @Test
    public void saveNowWritesTheSettings() throws Exception {
        BattleGame.mod(11);
        // Reads the first record the enumeration yields. Its 32 bytes hold the autoMaster flag at
        // index 0 and gameSpeedFactor at index 23.
        RecordStore rs = RecordStore.openRecordStore("mod_cfg", false);
        byte[] cfg = rs.enumerateRecords(null, null, false).nextRecord();
        rs.closeRecordStore();
        assertEquals(32, cfg.length);
        assertEquals(AutoMod.autoMaster ? 1 : 0, cfg[0]);
        assertEquals(AutoMod.gameSpeedFactor, cfg[23]);
    }

    @Test
    public void autoReloginAfterTheStandInRestarts() throws Exception {
        assertTrue(AutoMod.autoLogin);
        int entries = Emu.count("[giapsi] chose character");
        // Stopping the server drops the game to the login scene. Once the server is back, a new
        // chose-character line proves the login and character choice happened without any key
        // press.
        Emu.stopServer();
        waitUntil("the login screen", new Emu.Check() {
            public boolean ok() {
                return GameScreen.currentScene == GameScreen.loginScene;
            }
        });
        Emu.startServer();
        Emu.waitForMore("[giapsi] chose character", entries);
        BattleGame.inGame();
    }

    @Test
    public void utilityMenuOpensNpcFunctionsAndTheVaultNeedsAGuild() throws Exception {
        BattleGame.openUtilityMenu();
        BattleGame.choose(201, -1);
        Emu.waitForServer("opens function 0 of Lisa (-3)");
        // Without a guild, entry 210 closes the menu and opens nothing. The test later joins
        // through the NPC list and then tries 210 again.
        assertTrue(GameState.player.guild == null);
        BattleGame.openUtilityMenu();
        BattleGame.choose(210, -1);
        assertFalse(GameScreen.popupMenu.visible);
        BattleGame.openUtilityMenu();
        BattleGame.choose(213, -1);
        BattleGame.choose(251, 1);
        assertEquals("NPC TREN BAN DO", GameScreen.popupMenu.title);
        // Only -1 is a wildcard in choose, so -2 matches an entry whose param is exactly -2.
        BattleGame.choose(252, -2);
        Emu.waitForServer("joins the guild");
        waitUntil("the guild", new Emu.Check() {
            public boolean ok() {
                return GameState.player.guild != null;
            }
        });
        BattleGame.openUtilityMenu();
        BattleGame.choose(210, -1);
        BattleGame.choose(240, 0);
        Emu.waitForServer("opens the vault of Hiep Si Bac");
    }

    private ItemSlot openEnchantScreen() throws Exception {
        BattleGame.openUtilityMenu();
        BattleGame.choose(204, -1);
        waitUntil("the enchant screen", new Emu.Check() {
            public boolean ok() {
                return GameScreen.currentScene instanceof ItemSlot;
            }
        });
        return (ItemSlot) GameScreen.currentScene;
    }

    @Test
    public void autoEnchantRaisesTheItemToTheTargetAndStopsWhenScrollsRunOut() throws Exception {
        ItemSlot screen = openEnchantScreen();
        // The select key places an item in the enchant slot, which the wait below confirms.
        Emu.key(d, -5);
        waitUntil("the item in the slot", new Emu.Check() {
            public boolean ok() {
                return ItemSlot.targetItem != null;
            }
        });
        Emu.tap(d, screen.autoButton.x, screen.autoButton.y);
        assertEquals("AUTO CUONG HOA", GameScreen.popupMenu.title);
        // Entry 37 with param 7 sets the target level and entry 31 starts the job, which ends on
        // its own when the item reaches +7.
        BattleGame.choose(32, -1);
        BattleGame.choose(37, 7);
        BattleGame.choose(31, -1);
        assertTrue(AutoMod.autoEnhancing);
        Emu.waitForServer(" to +7");
        waitUntil("the job to stop at +7", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.autoEnhancing;
            }
        });
        assertEquals(7, ItemSlot.targetItem.level);

        Emu.tap(d, screen.autoButton.x, screen.autoButton.y);
        BattleGame.choose(32, -1);
        BattleGame.choose(37, 15);
        // A single press of entry 33 selects stone id 4. Four more presses at the end bring it
        // back to 0.
        BattleGame.choose(33, -1);
        assertEquals(4, AutoMod.enhanceStoneId);
        BattleGame.choose(31, -1);
        Emu.waitForServer("places scroll 4");
        waitUntil("the scrolls to run out", new Emu.Check() {
            public boolean ok() {
                return !AutoMod.autoEnhancing;
            }
        });
        // At least three scroll uses are logged before the scrolls run out, short of +15.
        assertTrue(Emu.count("with Da may man") >= 3);
        assertTrue(ItemSlot.targetItem.level < 15);
        Emu.tap(d, screen.autoButton.x, screen.autoButton.y);
        BattleGame.choose(33, -1);
        BattleGame.choose(33, -1);
        BattleGame.choose(33, -1);
        BattleGame.choose(33, -1);
        assertEquals(0, AutoMod.enhanceStoneId);
        Emu.key(d, -7);
    }

    @Test
    public void theModMenusAutoEnchantRefusesAnEmptySlotAndOpensTheSlotFromAfarWithItsMaterials() throws Exception {
        BattleGame.mod(30);
        assertEquals("AUTO CUONG HOA", GameScreen.popupMenu.title);
        int sent = Emu.count("[giapsi] enchants") + Emu.count("[giapsi] places scroll");
        // With an empty slot, entry 31 must not start the job or send anything, which the sent
        // count checks later.
        BattleGame.choose(31, -1);
        assertFalse(AutoMod.autoEnhancing);
        // Setting -1 ensures the wait can only pass once the opened screen has filled the counts
        // again, to the bag's scroll quantity or 0 if there is none.
        ItemSlot.materialCounts[0] = -1;
        int opens = Emu.count("[giapsi] opens function 0 of Phap Su (-36)");
        BattleGame.choose(36, -1);
        Emu.waitForMore("[giapsi] opens function 0 of Phap Su (-36)", opens);
        final InventoryItem scrolls = inBag("Da may man");
        waitUntil("the enchant screen with the material counts", new Emu.Check() {
            public boolean ok() {
                return GameScreen.currentScene instanceof ItemSlot && ItemSlot.materialCounts[0] == (scrolls == null ? 0 : scrolls.quantity);
            }
        });
        assertEquals(sent, Emu.count("[giapsi] enchants") + Emu.count("[giapsi] places scroll"));
        BattleGame.closeMenu();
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
        // After a pickup the bag must be sorted by getItemRank, with no rank lower than the one
        // before it.
        for (int i = 1; i < InventoryItem.inventory.size(); i++)
            assertTrue(AutoMod.getItemRank((InventoryItem) InventoryItem.inventory.get(i - 1)) <= AutoMod.getItemRank((InventoryItem) InventoryItem.inventory.get(i)));
        String[] after = order().split(",");
        int last = -1;
        // Items held before the pickup must keep their relative order. For example, ",5,9,"
        // becoming ",5,7,9," puts 5 at index 1 and 9 at index 3. The leading comma gives an empty
        // first token, which stays at index 0.
        for (String id : before.split(",")) {
            int at = -1;
            for (int i = 0; i < after.length; i++) if (after[i].equals(id)) at = i;
            if (at < 0) continue;
            assertTrue("item " + id + " moved", at > last);
            last = at;
        }
    }

    private static String order() {
        // Builds a string like ",5,9," with a comma before and after every id.
        StringBuffer s = new StringBuffer(",");
        for (int i = 0; i < InventoryItem.inventory.size(); i++) s.append(((InventoryItem) InventoryItem.inventory.get(i)).id).append(',');
        return s.toString();
    }

    @Test
    public void aHeldKeySendsAMoveAtMostEvery200MsAndStopsAtTheMapsEdge() throws Exception {
        master(false);
        BattleGame.walkTo(240, 200);
        Thread.sleep(300);
        int before = Emu.moves("giapsi").size();
        // -1 moves toward a smaller y, as in walkTo. Over 2000 ms, one move per 200 ms gives about
        // 10 moves, so up to 12 are allowed.
        d.keyPressed(-1);
        Thread.sleep(2000);
        d.keyReleased(-1);
        Thread.sleep(300);
        List<String> moves = Emu.moves("giapsi");
        assertTrue(moves.size() - before + " moves", moves.size() - before <= 12);
        assertEquals(0, GameState.player.y);
        assertEquals(GameState.player.x + ",0", moves.get(moves.size() - 1));
        // Reaching the edge at y 0 must send that final position only once, even though the key
        // stays held.
        assertEquals(1, Emu.count("[giapsi] moves to " + GameState.player.x + ",0"));
    }

    @Test
    public void aTapOnOpenGroundWalksThereWithAutoAttackOff() throws Exception {
        master(false);
        attack(false);
        BattleGame.walkTo(240, 330);
        Thread.sleep(300);
        final int x = GameState.player.x + 70, y = GameState.player.y;
        int before = Emu.moves("giapsi").size();
        // The tap is made 70 px to the right in screen coordinates. Every move sent after the
        // baseline must keep the same y, so the walk is horizontal only.
        Emu.tap(d, x - GameState.camX, y - GameState.camY);
        Emu.waitFor("the walk to its end", 5000, new Emu.Check() {
            public boolean ok() {
                return GameState.player.x == x;
            }
        });
        Thread.sleep(300);
        List<String> moves = Emu.moves("giapsi");
        assertEquals(x + "," + y, moves.get(moves.size() - 1));
        for (String m : moves.subList(before, moves.size())) assertTrue(m, m.endsWith("," + y));
    }
}
