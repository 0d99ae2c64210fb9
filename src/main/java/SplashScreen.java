/*
 * Shows a centred splash image on white with a progress bar until two seconds after onStart or a
 * key press, then calls the game's startLoading. updateFrame polls the elapsed time and stops
 * checking once finished is set. Code outside this class sets progress, and renderFrame draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FrameCanvas
{
	private CocktailMixerRemixed game;
	private Image splashImage;
	private Image progressOffImage;
	private Image progressOnImage;
	/**
	 * Before onStart this is -1, so any earlier updateFrame sees a huge elapsed time and finishes
	 * at once.
	 */
	private long startTime = -1;
	private long splashDuration = 2000;
	public int progress = 0;
	public boolean finished = false;
	
	public SplashScreen(CocktailMixerRemixed game)
	{
		this.game = game;
		finished = false;
	}

	public void loadImages ()
	{
		splashImage = ResourceUtil.loadImage("/splash.jpg");
		progressOffImage = ResourceUtil.loadImage("/progress_off.png");
		progressOnImage = ResourceUtil.loadImage("/progress_on.png");
	}
	
	public void releaseImages ()
	{
		splashImage = null;
		progressOnImage = null;
		progressOffImage = null;
		System.gc();
	}
	
	public void updateFrame (int delta)
	{
		if (finished == true) return;
		if (System.currentTimeMillis() - startTime > splashDuration)
		{
			finished = true;
			game.startLoading();
		}
	}
	public void onStart ()
	{
		startTime = System.currentTimeMillis();
	}
	public void renderFrame (Graphics g, int canvasWidth, int canvasHeight)
	{
		
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		if (splashImage != null)
		{
			g.drawImage(splashImage, 
					(canvasWidth - splashImage.getWidth()) / 2, 
					(canvasHeight - splashImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		
        // The bar sits 35 pixels above the canvas bottom and needs the progress images already
        // loaded.
        int barY = getHeight() - progressOnImage.getHeight() - 35;
        
        g.drawImage(progressOffImage, (getWidth() - progressOffImage.getWidth()) / 2, barY, 
				Graphics.TOP | Graphics.LEFT);

        // reveal the "on" bar in proportion to the progress
        g.setClip((getWidth() - progressOffImage.getWidth()) / 2, barY, progress +(progress / 2), progressOffImage.getHeight());
    	
    	// The clip reveals 1.5 pixels of the on image per progress unit, so progress 40 shows 60
    	// pixels; the full clip is reset next.
    	g.drawImage(progressOnImage, (getWidth() - progressOffImage.getWidth()) / 2, barY, 
				Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 0, canvasWidth, canvasHeight);

	}
	public void keyPressed (int key)
	{
		finished = true;
		game.startLoading();
	}
}
