// Stand-in for the ad SDK (VservManager): it shows no ads. It starts the app where the SDK would
// once its start ad is over, and ends the MIDlet where the SDK would once its end ad is over.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    /** Set once the start "ad" is over and the app has been started. */
    public static boolean startMainApp = false;
    
    private MIDlet midlet;
    
    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }
    
    public void showAtStart() {
        CocktailMixerRemixed app = (CocktailMixerRemixed) midlet;
        app.constructorMainApp();
        startMainApp = true;
        app.startMainApp();
    }
    
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
