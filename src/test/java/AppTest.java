import org.junit.After;
import org.junit.BeforeClass;

/** Tests that share one started app, each starting and ending at the main menu. */
public abstract class AppTest {
    @BeforeClass
    public static void startApp() {
        AppDriver.start();
    }

    /**
     * Also runs after a failed test, so the next test starts at the main menu.
     */
    @After
    public void home() {
        AppDriver.backToMenu();
    }
}
