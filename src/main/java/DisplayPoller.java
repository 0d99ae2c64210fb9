/*
 * Background thread that every 500 ms checks which screen the display shows and, if it is a
 * FrameCanvas, calls its start, which does nothing while that canvas's frame thread is already
 * set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DisplayPoller extends Thread {
    private Display display;
    
    public DisplayPoller(Display display) {
        this.display = display;
    }
    
    public void run() {
        while (true) {
            Displayable d = display.getCurrent();
        
            if (d != null && d instanceof FrameCanvas) {
                FrameCanvas fc = (FrameCanvas)d;
                fc.start();            
            }

            try { sleep(500); } catch (Exception e) {} 
        }
    }
}
