import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Starts its own app rather than sharing one, since exiting ends the MIDlet.
 */
public class ExitTest {
    @Test
    public void exitShowsTheClosingCanvasThenEndsTheMidlet() {
        AppDriver.start();
        // Row 8 of the main menu is Exit when there is no promo row.
        AppDriver.open(8);
        AppDriver.waitForScreen("adScreen");
        assertFalse((Boolean) AppDriver.get(AppDriver.app, "destroyed"));
        // The closing canvas stays 5 s, then the ad SDK's end ends the MIDlet.
        AppDriver.waitFor("the MIDlet to end", () -> (Boolean) AppDriver.get(AppDriver.app, "destroyed"));
        // The closing canvas is still the current screen after the MIDlet ends.
        assertEquals(AppDriver.get(AppDriver.app, "adScreen"), AppDriver.current());
    }
}
