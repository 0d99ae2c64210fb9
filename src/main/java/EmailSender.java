/*
 * Sends a cocktail by email on a background thread. The constructor builds the request URL from
 * the cocktail id and the URL-encoded address. Once the thread is started, run fetches that URL,
 * reads the response body as an integer code and passes the code to the owner's showEmailResult.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class EmailSender extends Thread {
  private CocktailMixerRemixed owner = null;
  private String url = "";

  public EmailSender(CocktailMixerRemixed owner, int cocktailId, String email) {
    this.owner = owner;
    this.url = "http://www.mixer.example/cocktail/send.php?cuid=" + cocktailId + "&email=" + ResourceUtil.urlEncode(email);
    System.out.println("URL:" + url);
  }
	
  public void run() {
    int result = -1;
    HttpConnection connection = null;
		
    try {
      connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
      
      if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
        InputStream input = connection.openInputStream();
        StringBuffer buffer = new StringBuffer();
        // getLength gives -1 when the server sends no length, so the else branch then reads one
        // byte at a time until end of stream.
        int length = (int) connection.getLength();
	
        if (length > 0) {
          int read = 0;
          int chunk = 0;
          byte[] data = new byte[length];
	
          while(read != length && chunk != -1) {
            chunk = input.read(data, read, length - read);
            read = read + chunk;
            buffer.append(new String(data, 0, chunk));
          }
        } else {
          int atom = 0;
          
          while((atom = input.read()) != -1) {
            buffer.append((char)atom);
          }
        }
	
        // A body that is not a plain integer after trimming becomes result 0.
        try {
          result = Integer.parseInt(buffer.toString().trim());
        } catch(Exception parseException) {
          result = 0;
        }
      } else {
        // Any status other than 200 gives result 100 without reading the body.
        result = 100;
      }
    } catch (Exception networkException) {
      // A failure while connecting or reading gives result 102.
      result = 102;
      System.out.println("Network problem: " + networkException.toString());
    } finally {
      try {
        if (connection != null) {
          connection.close();
        }
      } catch(Exception closeException) {}
    }
		
    // The owner is called on every path, after the connection has been closed; result stays -1
    // only if none of the branches above assigned it.
    owner.showEmailResult(result);
  }
}
