/*
 * Boots the battle2 game as a MIDlet and keeps small settings in the record store. startApp builds
 * Game once, makes it current and starts it, and destroyApp stops it. load and save treat record 1
 * of a named store as its single stored value.
 */
package app.battle2.com.silverknight;

import app.battle2.Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** Starts the battle2 variant: the game canvas and its loop. */
public class TemMidlet extends MIDlet {
	public static TemMidlet instance;
	private Game game;

	protected void startApp() {
		// startApp can run again after a pause; this guard keeps a single Game.
		if (game != null) return;
		instance = this;
		game = new Game();
		Display.getDisplay(this).setCurrent(game);
		game.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null) game.stop();
	}

	/** Record 1 of the store named key, or null. */
	public static byte[] load(String key) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, true);
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void save(String key, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, true);
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
