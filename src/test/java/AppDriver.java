import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator, as the host does, and drives it by its keys.
 * The app's classes live in the host's MIDlet class loader, so their members are read by name.
 */
public class AppDriver {
    /**
     * LEFT and RIGHT are the soft keys, not the arrows; UP, DOWN and FIRE are the navigation keys.
     */
    public static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, FIRE = -5;

    /**
     * Set by launch; a later launch replaces both.
     */
    public static Object app;
    public static DisplayAccess display;

    /** Starts the MIDlet and waits for its main menu. Extra arguments go to the host first. */
    public static void start(String... extra) {
        launch(extra);
        waitForScreen("mainMenu");
    }

    /** Starts the MIDlet as the host does, and returns at once. */
    public static void launch(String... extra) {
        // The host options come first and the MIDlet class name comes last.
        String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--appclasspath";
        args[extra.length + 1] = "target/classes";
        args[extra.length + 2] = "CocktailMixerRemixed";
        Headless.main(args);
        // Read as soon as the host returns, before the MIDlet has shown any screen.
        app = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static Object current() {
        return display.getCurrent();
    }

    /**
     * Taps each key, giving the app's threads time to act. A list repeats a key held for 250 ms, so
     * a tap is short.
     */
    public static void keys(int... codes) {
        for (int code : codes) hold(code, 20);
    }

    /** Holds a key down for a while: a form scrolls, and selects its button, while DOWN is held. */
    public static void hold(int code, long ms) {
        display.keyPressed(code);
        pause(ms);
        display.keyReleased(code);
        // The pause after release lets the app handle the key before the next one.
        pause(100);
    }

    /** Moves the current list or picker to a row, as its highlight shows, and opens it with FIRE. */
    public static void open(int row) {
        Object screen = current();
        // Re-reads the highlight before each key rather than counting steps, and gives up after 40
        // keys.
        for (int i = 0; i < 40; i++) {
            int selected = ((Integer) call(screen, "getSelectedIndex")).intValue();
            if (selected == row) {
                keys(FIRE);
                return;
            }
            keys(selected < row ? DOWN : UP);
        }
        throw new AssertionError("row " + row + " not reached");
    }

    /** Goes back with the right soft key until the main menu shows. */
    public static void backToMenu() {
        // At most 8 presses, 200 ms apart, then up to 15 s for the menu to show.
        for (int i = 0; i < 8 && current() != get(app, "mainMenu"); i++) {
            keys(RIGHT);
            pause(200);
        }
        waitForScreen("mainMenu");
    }

    /** Types into a MessageScreen's edit field through its edit form, and confirms with OK. */
    public static void enterText(Object screen, String text) {
        keys(FIRE);
        Object form = get(screen, "editForm");
        waitFor("edit form", () -> current() == form);
        ((TextField) get(screen, "editField")).setString(text);
        // Sends the OK command straight to the form instead of pressing a soft key.
        display.commandAction((Command) get(screen, "okCommand"), (Displayable) form);
        waitFor("form back", () -> current() == screen);
    }

    /** The text of every row of a MenuItem. */
    public static List<String> rows(Object menu) {
        List<String> result = new ArrayList<String>();
        // The row count comes from the menu's itemList, and each row's text from getString(i).
        int count = ((Vector) get(menu, "itemList")).size();
        for (int i = 0; i < count; i++) result.add((String) call(menu, "getString", i));
        return result;
    }

    /** Waits for the screen held in the app's field to be shown, and returns it. */
    public static Object waitForScreen(final String field) {
        // The field may still be null while the app builds the screen, and the comparison is by
        // identity.
        waitFor(field, () -> get(app, field) != null && current() == get(app, field));
        return current();
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        // Polls every 40 ms for up to 15 s; the failure names the screen that is showing.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + ", showing " + current());
            pause(40);
        }
    }

    /** A field of an object of the app, or a static field when target is a class. */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up the superclasses so inherited private fields are found; the first match, from
        // the subclass up, wins.
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new RuntimeException("no field " + name);
    }

    /** Calls a method of the app by name and argument count; static when target is a class. */
    public static Object call(Object target, String name, Object... args) {
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only, so of two overloads with the same count
                // the first one declared is used. invoke widens a boxed Short to int but never
                // narrows an Integer to short.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    /** A class of the app, as its own loader sees it. */
    public static Class appClass(String name) {
        try {
            // The test's own loader would give a different class under the same name; true runs
            // the static initialisers.
            return Class.forName(name, true, app.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller; the pause then ends early.
            Thread.currentThread().interrupt();
        }
    }
}
