import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full screen canvas driven by a background thread that updates and then renders a frame about
 * every 40 ms.
 */
public abstract class FrameCanvas extends Canvas implements Runnable {
    /**
     * The loop runs only while this field refers to the running thread. Setting it to null stops
     * the loop on its next pass.
     */
    public Thread thread = null;
    private boolean frameDone = false;
    private int frameDelayMs = 40;
    
    private int screenWidth;
    private int screenHeight;
    
    public FrameCanvas() {
        this.setFullScreenMode(true);
        // The size is read once in the constructor, just after full screen mode is set, and later
        // size changes are not picked up.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }
    
    /**
     * Called after the canvas is shown; starts the background thread.
     */
    public final void showNotify() {
        this.start();
    }

    /**
     * Called after this canvas is hidden; stops the background thread.
     */
    public final void hideNotify() {
        this.stop();
    }
    
    /**
     * Start this canvas' background thread.
     */
    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stop this canvas' background thread.
     */
    public final void stop() {
        thread = null;
    }
    
    public final void run() {
        try {
            int frame = 0;
            this.onStart();
            Thread current = Thread.currentThread();
            
            while (thread == current) {
                // Calculate the time we begin.
                long t = System.currentTimeMillis();
        
                // Update our frame.
                this.updateFrame(frame++);       
         
                // Mark the frame as not yet drawn.
                frameDone = false;
                               
                this.repaint();
                this.serviceRepaints();
                
                // Waits up to 7 x 5 ms = 35 ms for paint, in case serviceRepaints returned before
                // painting.
                int maxTries = 7;
                for (int tries = 0; tries < maxTries && !frameDone; tries++) {                    
                    try { Thread.sleep(5); } catch (Exception e) { } 
                }
                frameDone = true;
                
                long t2 = System.currentTimeMillis();
                try {
                    //Wait the specified amount of time (in milliseconds) minus
                    //the time it took to execute the frame
                    if (t2-t < frameDelayMs) {
                        Thread.sleep(frameDelayMs-(t2-t));
                    }
                } catch (Exception ex) {}
            }
            
            // Skipped if the loop throws, since the exception is caught outside it.
            this.onStop();
        } catch (Exception e) {
            e.printStackTrace();   
        }
    }
    
    /**
     * Called when the background thread starts, before the first frame.
     */
    public void onStart() {}

    /**
     * Called when the frame loop of the background thread ends.
     */
    public void onStop() {}
    
    /**
     * This is the method that should be overridden for updating and animating
     * frames.
     */
    public abstract void updateFrame(int frameCount);
    
    /**
     * Override this method for performing rendering.
     */
    public abstract void renderFrame(Graphics g, int width, int height);

    /**
     * Uses the cached size rather than getWidth and getHeight, then marks the frame done for the
     * wait loop in run.
     */
    public final void paint(Graphics g) {
        // Draw the frame and then notify that we're done drawing.
        this.renderFrame(g, screenWidth, screenHeight);
        frameDone = true;
    }    
}
