/*
 * Holds promotion-link settings and a connection-error screen as static state that initPromo fills
 * from the application properties. The defaults apply until it runs. Any exception is only
 * printed, which keeps whatever was already set.
 */
import javax.microedition.midlet.MIDlet;

public class PromoConfig
{
	public static String errorMessage = 
	"Sorry, there was a connection problem.\n\nPlease check your network settings " +
	"or contact your service provider.";
	
	public static boolean promoEnabled = false;
	public static String promoUrl = "http://www.moregames.example";
	public static String promoLabel = "Play More Games";	
	public static boolean ignoreExitRequest = false;
	public static MessageScreen errorAlert = null;
	
	/**
	 * The promo is disabled unless the Sprite-GMG-URL application
	 * property is set.
	 */
	public static void initPromo (MIDlet midlet)
	{
		try
		{
	        String temp = midlet.getAppProperty("Sprite-GMG-URL");
	        
	        if (temp != null)
	        {
	        	temp = temp.trim();
	        	
	        	// The value "disable" turns the promo off; any other value enables it and becomes
	        	// the URL. A missing property keeps the defaults.
	        	if (temp.equals("disable"))
	        	{
	        		promoEnabled = false;
	        	}
	        	else
	        	{
	        		promoEnabled = true;
	        		promoUrl = temp;
	        	}
	        }
	        
	        temp = midlet.getAppProperty("Sprite-GMG-IgnoreExitRequest");
	        
	        if (temp != null)
	        {
	        	temp = temp.toLowerCase().trim();
	        	
	        	// Only "true" or "false", after lowercasing and trimming, change the flag; other
	        	// values are ignored.
	        	if (temp.equals("true"))
	        	{
	        		ignoreExitRequest = true;
	        	}
	        	else if (temp.equals("false"))
	        	{
	        		ignoreExitRequest = false;	
	        	}
	        }
	        
	        temp = midlet.getAppProperty("Sprite-GMG-Label");
	        
	        if (temp != null)
	        {
	        	promoLabel = temp.trim();	        	
	        }
			
	        // set up alerts
	        errorAlert = new MessageScreen();
	        errorAlert.setRightCommand("OK");
			// The MIDlet must be an AppHost, else the cast fails and the remaining setup is
			// skipped.
			errorAlert.setListener((AppHost) midlet);
			errorAlert.setTitle("Connection Error");
			errorAlert.setText(errorMessage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
