package app;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the stand-in and a variant's MIDlet in MicroEmulator inside the test JVM, and drives it. */
public final class Emu {
    private static boolean serverUp;

    public static synchronized void startServer() throws Exception {
        if (serverUp) return;
        serverUp = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    server.GameServer.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.setDaemon(true);
        t.start();
        Thread.sleep(300);
    }

    public static void start(String midletClass) throws Exception {
        System.setProperty("game.host", "127.0.0.1");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass });
    }

    public static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void key(DisplayAccess d, int code) throws Exception {
        d.keyPressed(code);
        Thread.sleep(40);
        d.keyReleased(code);
        Thread.sleep(40);
    }

    public static void type(DisplayAccess d, String s) throws Exception {
        for (int i = 0; i < s.length(); i++) key(d, s.charAt(i));
    }

    public static void tap(DisplayAccess d, int x, int y) throws Exception {
        d.pointerPressed(x, y);
        Thread.sleep(40);
        d.pointerReleased(x, y);
        Thread.sleep(60);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Polls until the check holds; fails after ms. */
    public static void waitFor(String what, long ms, Check c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.ok()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
