/*
 * Starts the app with a JAD that sets the promo URL, then swaps MicroEmulator's emulator in
 * MIDletBridge for a dynamic proxy that records every platformRequest URL, can make it fail, and
 * answers getAppProperty for any key the test puts in properties, passing all other calls to the
 * real host. The first test opens the promo row and its error alert; the second calls initPromo
 * with padded, odd and disabling values and restores PromoConfig's statics afterwards. Without
 * AppTest's @After, the first test walks back to the main menu itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The promo row, started from a JAD that sets Sprite-GMG-URL, and PromoConfig's properties. */
public class PromoTest {
    static Object app;
    static final List<String> requests = new ArrayList<String>();
    static final Map<String, String> properties = new HashMap<String, String>();
    /**
     * When set, platformRequest fails; the test that sets it clears it in a finally.
     */
    static boolean refuse;

    @BeforeClass
    public static void startApp() {
        // The JAD path goes to the host ahead of the app's class path.
        AppDriver.start("--propertiesjad", "src/test/resources/promo.jad");
        app = AppDriver.app;
        // Sees the app's platform requests, and answers the properties a test sets.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Passing MIDletBridge.class sets its static emulator field.
        AppDriver.set(MIDletBridge.class, "emulator", Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        // The app sees this as a failure thrown from platformRequest.
                        if (refuse) throw new UndeclaredThrowableException(new ConnectionNotFoundException());
                        // False is the MIDP answer that the MIDlet need not exit for the request,
                        // so the menu stays up.
                        return false;
                    }
                    if (method.getName().equals("getAppProperty") && properties.containsKey(args[0])) {
                        return properties.get(args[0]);
                    }
                    try {
                        return method.invoke(host, args);
                    } catch (InvocationTargetException e) {
                        // Exceptions of the real host reach the caller unwrapped.
                        throw e.getCause();
                    }
                }));
    }

    @Test
    public void thePromoRowOpensItsUrlAndAFailureShowsConnectionError() {
        Object menu = AppDriver.get(app, "mainMenu");
        // With the promo on, row 8 is the promo and Exit moves down to row 9.
        assertEquals("Play More Games", AppDriver.rows(menu).get(8));
        assertEquals("Exit", AppDriver.rows(menu).get(9));
        AppDriver.open(8);
        assertEquals("http://localhost/more-games", requests.get(requests.size() - 1));
        assertEquals(menu, AppDriver.current());

        refuse = true;
        try {
            AppDriver.open(8);
            // PromoConfig keeps its error screen in a static field, so the wait compares against
            // that object.
            Object alert = AppDriver.get(AppDriver.appClass("PromoConfig"), "errorAlert");
            AppDriver.waitFor("the error screen", () -> AppDriver.current() == alert);
            assertEquals("Connection Error", AppDriver.get(alert, "headerText"));
            AppDriver.keys(AppDriver.RIGHT);
            AppDriver.waitForScreen("mainMenu");
        } finally {
            refuse = false;
        }
    }

    static Object promo(String field) {
        return AppDriver.get(AppDriver.appClass("PromoConfig"), field);
    }

    @Test
    public void promoPropertiesSetUrlExitRequestAndLabel() {
        Class config = AppDriver.appClass("PromoConfig");
        String[] fields = {"promoEnabled", "promoUrl", "ignoreExitRequest", "promoLabel"};
        // initPromo overwrites these four statics of the shared app, so they are saved here and
        // put back in the finally.
        Object[] started = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) started[i] = promo(fields[i]);
        try {
            checkProperties(config);
        } finally {
            properties.clear();
            for (int i = 0; i < fields.length; i++) AppDriver.set(config, fields[i], started[i]);
        }
    }

    static void checkProperties(Class config) {
        // Padding and upper case show that values are trimmed and read without regard to case.
        properties.put("Sprite-GMG-URL", " http://localhost/other ");
        properties.put("Sprite-GMG-IgnoreExitRequest", " TRUE ");
        properties.put("Sprite-GMG-Label", " More Fun ");
        AppDriver.call(config, "initPromo", app);
        assertTrue((Boolean) promo("promoEnabled"));
        assertEquals("http://localhost/other", promo("promoUrl"));
        assertTrue((Boolean) promo("ignoreExitRequest"));
        assertEquals("More Fun", promo("promoLabel"));

        // Only true and false change the exit setting; "disable" turns the promo off.
        properties.put("Sprite-GMG-IgnoreExitRequest", "sometimes");
        properties.put("Sprite-GMG-URL", "disable");
        AppDriver.call(config, "initPromo", app);
        assertTrue((Boolean) promo("ignoreExitRequest"));
        assertFalse((Boolean) promo("promoEnabled"));
        // Disabling keeps the URL set before.
        assertEquals("http://localhost/other", promo("promoUrl"));

        // Only the exact word false clears the exit setting, after sometimes left it true.
        properties.put("Sprite-GMG-IgnoreExitRequest", "false");
        AppDriver.call(config, "initPromo", app);
        assertFalse((Boolean) promo("ignoreExitRequest"));
    }
}
