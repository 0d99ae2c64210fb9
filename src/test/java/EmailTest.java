/*
 * Runs stubs/SendServer.java as a separate Java process on a free port, collects everything it
 * prints, and points the JVM's HTTP proxy at it, so every send the app makes shows up in that
 * output. With the app started, each test opens a favourite's email form and checks the result
 * title and the output for a good send, a bad address, a reply of 1 and a refused connection. Not
 * extending AppTest, it carries its own @After, which also puts the proxy port back after a test
 * has pointed it elsewhere.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Emailing a favourite through EmailSender, to the send server's stand-in in stubs/. */
public class EmailTest {
    static Process standIn;
    /**
     * A StringBuffer because the reader thread appends while the test thread reads; tests note its
     * length before acting and search only what came after.
     */
    static final StringBuffer standInOutput = new StringBuffer();
    static String standInPort;

    @BeforeClass
    public static void startStandInAndApp() throws Exception {
        standInPort = String.valueOf(freePort());
        // The java launcher of the running JVM, which runs the single .java file as source.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Merging stderr into stdout lets one reader drain everything the process prints.
        standIn = new ProcessBuilder(java, "stubs/SendServer.java", standInPort).redirectErrorStream(true).start();
        // Draining the output keeps the child from blocking on a full pipe; as a daemon the thread
        // does not keep the test JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(standIn.getInputStream()))) {
                for (String line; (line = lines.readLine()) != null; ) standInOutput.append(line).append('\n');
            } catch (Exception e) {
                // the stand-in has stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Proxy and app wait until the process prints that it is listening, for up to the 15
        // seconds of waitFor.
        AppDriver.waitFor("the stand-in", () -> standInOutput.indexOf("listening") >= 0);
        // The app's own send URL goes through this proxy to the stand-in, unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Java's built-in HTTP handler reads these properties, so requests to the app's own URL go
        // to this port.
        System.setProperty("http.proxyPort", standInPort);
        AppDriver.start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    @After
    public void home() {
        System.setProperty("http.proxyPort", standInPort);
        AppDriver.backToMenu();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Makes Mojito a favourite if none is there, and opens its email form from My Favourites. */
    static Object openEmailForm() {
        // Main-menu row 5 is My Favourites; if it is empty, Mojito (Rum row 0) is added first.
        AppDriver.open(5);
        if (AppDriver.rows(AppDriver.waitForScreen("favouritesMenu")).isEmpty()) {
            AppDriver.backToMenu();
            FavouritesTest.addRumFavourite(0);
            FavouritesTest.openFavourites();
        }
        // The left menu: Select, Delete, Email.
        AppDriver.keys(AppDriver.LEFT, AppDriver.DOWN, AppDriver.DOWN, AppDriver.LEFT);
        return AppDriver.waitForScreen("emailForm");
    }

    static void pressSendButton() {
        // Holding DOWN scrolls the form down to its send button, and FIRE presses it.
        AppDriver.hold(AppDriver.DOWN, 150);
        AppDriver.keys(AppDriver.FIRE);
    }

    static String resultTitle(Object form) {
        // showMessage turns true once a result is up; only then does messageTitle hold that
        // result.
        AppDriver.waitFor("a result", () -> (Boolean) AppDriver.get(form, "showMessage"));
        return (String) AppDriver.get(form, "messageTitle");
    }

    @Test
    public void aFavouriteSentByTheButtonAndByTheMenuReachesTheServer() {
        Object form = openEmailForm();
        AppDriver.enterText(form, "jo@example.com");
        pressSendButton();
        assertEquals("Cocktail Sent", resultTitle(form));
        // Cocktail 8 is Mojito's id.
        assertTrue(standInOutput.toString(), standInOutput.indexOf("Would send the recipe of cocktail 8 to jo@example.com") >= 0);
        Class helper = AppDriver.appClass("RecordStoreHelper");
        // The address is saved in the record store under favs_email, read back as a UTF string.
        assertEquals("jo@example.com", AppDriver.call(helper, "readUtfString", AppDriver.call(helper, "loadRecord", "favs_email")));

        int sent = standInOutput.length();
        AppDriver.keys(AppDriver.RIGHT);
        // RIGHT clears the message; LEFT, DOWN, LEFT then picks the second entry of the form's
        // left menu, sending without the button.
        AppDriver.keys(AppDriver.LEFT, AppDriver.DOWN, AppDriver.LEFT);
        assertEquals("Cocktail Sent", resultTitle(form));
        // The form body URL-encodes the at sign as %40.
        assertTrue(standInOutput.substring(sent), standInOutput.indexOf("cuid=8&email=jo%40example.com", sent) >= 0);
    }

    @Test
    public void anInvalidAddressGivesEmailProblemAndSendsNothing() {
        Object form = openEmailForm();
        int before = standInOutput.length();
        AppDriver.enterText(form, "abc");
        pressSendButton();
        assertEquals("Email Problem", resultTitle(form));
        AppDriver.pause(300);
        // No new output after the pause means no request was made for the invalid address.
        assertEquals(before, standInOutput.length());
        assertFalse((Boolean) AppDriver.get(form, "sending"));
    }

    @Test
    public void aReplyOfOneAndNoServerAtAllGiveTheirMessages() throws Exception {
        // A server on a free port that answers every request with the single byte 1, used as the
        // proxy so the app gets that reply.
        HttpServer replyOne = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replyOne.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        replyOne.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(replyOne.getAddress().getPort()));
            Object form = openEmailForm();
            AppDriver.enterText(form, "jo@example.com");
            pressSendButton();
            assertEquals("Email Error", resultTitle(form));
        } finally {
            replyOne.stop(0);
        }

        // A port freed just now with nothing listening refuses the connection, which the app shows
        // as error 102.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        // openEmailForm starts from the main menu, so the form left open above is closed first.
        AppDriver.backToMenu();
        Object form = openEmailForm();
        pressSendButton();
        assertEquals("Network Error 102", resultTitle(form));
    }
}
