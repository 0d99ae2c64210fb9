/**
 * Receives a splash canvas when its timer ends or a key is pressed.
 */
public interface SplashListener {
    public void onSplashFinished(SplashCanvas sender);
}
