package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the stand-in as its own process and a variant's MIDlet in MicroEmulator inside the test JVM. */
public final class Emu {
    private static Process server;
    private static final StringBuffer said = new StringBuffer();

    /** Starts the stand-in once; setting is an optional -D option for it. */
    public static synchronized void startServer(String... setting) throws Exception {
        if (server != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> cmd = new ArrayList<String>(Arrays.asList(setting));
        cmd.add(0, java);
        cmd.addAll(Arrays.asList("-cp", "target/classes", "server.GameServer"));
        server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null;) {
                        System.out.println("stand-in: " + line);
                        said.append(line).append('\n');
                    }
                } catch (Exception e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                stopServer();
            }
        }));
        waitForServer("listening");
    }

    public static synchronized void stopServer() {
        if (server == null) return;
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException e) {
        }
        server = null;
    }

    /** Waits until the stand-in has printed a line holding text. */
    public static void waitForServer(final String text) throws Exception {
        waitFor("the stand-in to print \"" + text + "\"", 8000, new Check() {
            public boolean ok() {
                return said.indexOf(text) >= 0;
            }
        });
    }

    /** Waits until the stand-in has printed text more than than times. */
    public static void waitForMore(final String text, final int than) throws Exception {
        waitFor("more \"" + text + "\"", 15000, new Emu.Check() {
            public boolean ok() {
                return count(text) > than;
            }
        });
    }

    public static int count(String text) {
        String log = serverLog();
        int n = 0;
        for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) n++;
        return n;
    }

    /** The places the stand-in says the user moved to, as "x,y", in order. */
    public static List<String> moves(String user) {
        List<String> list = new ArrayList<String>();
        String tag = "[" + user + "] moves to ";
        for (String line : serverLog().split("\n")) if (line.startsWith(tag)) list.add(line.substring(tag.length()));
        return list;
    }

    public static String serverLog() {
        return said.toString();
    }

    /** Starts the MIDlet on the test's own classes, with the record stores in memory. */
    public static void start(String midletClass) throws Exception {
        System.setProperty("game.host", "127.0.0.1");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass });
    }

    /** Starts the MIDlet in a class loader of its own, as a new run of the program, with file record stores in dir. */
    public static MIDlet startFresh(String midletClass, File dir) throws Exception {
        System.setProperty("game.host", "127.0.0.1");
        System.setProperty("user.home", dir.getAbsolutePath());
        final Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "file", "--appclasspath", "target/classes", midletClass });
        waitFor("the MIDlet", 8000, new Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    /** A static field of a class as the MIDlet's own class loader sees it. */
    public static Object field(MIDlet midlet, String className, String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(className).getField(name).get(null);
    }

    public static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void key(DisplayAccess d, int code) throws Exception {
        d.keyPressed(code);
        Thread.sleep(40);
        d.keyReleased(code);
        Thread.sleep(60);
    }

    public static void type(DisplayAccess d, String s) throws Exception {
        for (int i = 0; i < s.length(); i++) key(d, s.charAt(i));
    }

    /** Types the account, then the password, then fires the login. */
    public static void login(DisplayAccess d, String user, String password) throws Exception {
        type(d, user);
        key(d, -2);
        type(d, password);
        key(d, -5);
    }

    public static void tap(DisplayAccess d, int x, int y) throws Exception {
        d.pointerPressed(x, y);
        Thread.sleep(40);
        d.pointerReleased(x, y);
        Thread.sleep(80);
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
