/*
 * Full-screen splash that paints two images centered on black and, while shown, runs a thread that
 * repaints every 100 ms until durationMs has passed, then tells the listener. A key press also
 * tells the listener. loadImages must be called before the first paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private Image logo;
    private Image message;
    
    private SplashListener listener = null;
    private long durationMs = -1;
    private long startTime = 0;
    private Thread thread = null;

    //The cached width & height of the drawing surface.
    private int width, height;
    
    public SplashCanvas(SplashListener listener, int durationMs, int width, int height) {
        this.setFullScreenMode(true);
        this.listener = listener;
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
    }
    
    public void loadImages() {
        // Load failures are swallowed, leaving the image null.
        try {
            this.logo = Image.createImage("/handyx.png");
            this.message = Image.createImage("/handyx_msg.png");
        } catch (Exception e) {
        }   
    }
    
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        
        // Centers the logo, a 20 px gap and the message as one block; with height 320, a 100 px
        // logo and a 40 px message, y is 80 and the message starts at 200.
        int y = (height-(logo.getHeight()+message.getHeight()+20))/2;
        g.drawImage(logo, (width-logo.getWidth())/2, y, Graphics.TOP|Graphics.LEFT);
        g.drawImage(message, (width-message.getWidth())/2, y+logo.getHeight()+20, Graphics.TOP|Graphics.LEFT);
    }
    
    public void start() {
        // A new thread is made only when none is set, so showing again after hideNotify restarts
        // the timer.
        if (thread == null) {
            startTime = System.currentTimeMillis();
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public void run() {
        Thread currentThread = Thread.currentThread();
        
        // The loop runs only while thread still refers to this thread, so hideNotify clearing it
        // stops the loop; a durationMs of zero or less never times out.
        while (thread == currentThread) {
            repaint();
            
            if (durationMs > 0 && System.currentTimeMillis()-startTime > durationMs)  {
                if (listener != null) {
                    listener.onSplashFinished(this);
                }
                
                thread = null;
                break;                
            } else {
                try {
                    Thread.sleep(100);
                } catch (Exception e) { }
            }
        }
    }
    
    public void showNotify() {
        start();
    }
    
    public void hideNotify() {
        thread = null;
    }
    
    /**
     * Notifies without clearing thread, so the timer loop keeps running until the canvas is
     * hidden.
     */
    public void keyPressed(int key) {
        if (listener != null) {
            listener.onSplashFinished(this);
        }
    }
}
