/*
 * Launches the game: the first startApp creates a GameScreen, makes it the current display and
 * starts it, and destroyApp stops it. It also keeps one byte array per named record store in
 * record 1.
 */
package app.battle.com.silverknight;

import app.battle.GameScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** Starts the battle variant: the game canvas and its loop. */
public class TemMidlet extends MIDlet {
	public static TemMidlet instance;
	private GameScreen screen;

	protected void startApp() {
		// startApp runs again after every resume from pause, so this guard stops a second screen
		// and loop from being made.
		if (screen != null) return;
		instance = this;
		screen = new GameScreen();
		Display.getDisplay(this).setCurrent(screen);
		screen.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) screen.stop();
	}

	/** Record 1 of the store named key, or null. */
	public static byte[] loadRecord(String key) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, true);
			// Only the first record is read. An empty store, and any exception, both give null.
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

	public static void saveRecord(String key, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, true);
			// The first save adds the record, which a fresh store numbers 1, and later saves
			// overwrite it. Errors are ignored and nothing is reported.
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
