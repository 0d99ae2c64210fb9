/*
 * Launches the app and checks that the splash screen fills its progress before the main menu
 * appears with nine rows, and that four data tables are loaded with fixed row counts.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashFillsItsProgressBarThenTheMainMenuShowsOverLoadedTables() {
        AppDriver.launch();
        // The splash is recognised by its class name and held while it is current, so its progress
        // can still be read after the main menu replaces it.
        AppDriver.waitFor("splash", () -> AppDriver.current() != null
                && AppDriver.current().getClass().getName().equals("SplashScreen"));
        Object splash = AppDriver.current();
        AppDriver.waitForScreen("mainMenu");

        // Progress is read only once the main menu shows, so it must have reached 100 by then.
        assertEquals(100, AppDriver.get(splash, "progress"));
        assertEquals(Arrays.asList("Recipes", "Classic Cocktails", "Search", "My Drinks", "Drinking Games",
                "My Favourites", "Information", "A-Z Index", "Exit"), AppDriver.rows(AppDriver.get(AppDriver.app, "mainMenu")));
        // Expected sizes are 18 cocktails, 27 ingredients, 8 glasses and 53 recipe-ingredient
        // rows.
        assertEquals(18, AppDriver.get(AppDriver.get(AppDriver.app, "cocktailData"), "length"));
        assertEquals(27, AppDriver.get(AppDriver.get(AppDriver.app, "ingredientData"), "length"));
        assertEquals(8, AppDriver.get(AppDriver.get(AppDriver.app, "glassData"), "length"));
        assertEquals(53, AppDriver.get(AppDriver.get(AppDriver.app, "recipeIngredients"), "length"));
    }
}
