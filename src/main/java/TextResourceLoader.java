import java.io.InputStream;

/**
 * Extracts data from a text resource file, dispatching the data as it reads
 * line by line.
 *
 */
public abstract class TextResourceLoader
{
	private String resourceName = "";
	
	public TextResourceLoader (String resourceName)
	{
		this.resourceName = resourceName;
	}

	/**
	 * Load the file.
	 */
	public void load()
	{
		readResource();
		
		System.gc();
	}
	
	/**
	 * Dispatched on reading the number of records to load. Useful when the
	 * data needs to reside in some indexed collection.
	 * @param lines the count read from the first line of the resource.
	 */
	public abstract void onLineCount (int lines);
	
	/**
	 * Dispatched on each line read.
	 * @param lineIndex the index of the line, starting from zero.
	 * @param line the line read.
	 * @param recordSize the number of characters read up to the end of the
	 * previous data line, or zero for the first data line.
	 */
	public abstract void onLine (int lineIndex, String line, int recordSize);

	/**
	 * Dispatched on completion of the load.
	 */
	public abstract void onLoaded ();

	/**
     * Read the text resource line by line.
     */
    private void readResource()
    {
        StringBuffer word = new StringBuffer();

		try
		{
			InputStream instream = null;

			int chr = 0;
			short size = 0;
			short recordSize = 0;
			short count = 0;
			short lineCount = 0;
			boolean readLine = false;
            
			// A missing resource just skips reading, and onLoaded is still called.
			if ((instream = getClass().getResourceAsStream(resourceName)) != null)
			{
				while ((chr = instream.read()) != -1)
				{
					size++;
					// Only '\n' ends a line. A '\r' stays in the text until trim removes it. Text
					// after the last newline is never dispatched.
					if ((char) chr == '\n')
					{
						if (readLine == false)
						{
							try
							{
								// The first line holds the record count. If it does not parse, the
								// count stays 0 and the count is still reported.
								count = Short.parseShort(word.toString().trim());
							}
							catch (Exception e)
							{
							}
							onLineCount(count);
							readLine = true;
							word.delete(0, word.length());
						}
						else
						{
							onLine(lineCount, word.toString().trim(), recordSize);
							word.delete(0, word.length());
							// Byte offset just past this line. It is a short, so files over 32767
							// bytes wrap to negative values.
							recordSize = size;
							lineCount++;
						}
					}
					else
					{
						// Each byte is cast straight to a char, so multi-byte UTF-8 text is read
						// incorrectly.
						word.append((char) chr);
					}
				}
			}
		}
		catch (Exception e)
		{
            System.out.println("Unable to load text resource: " + resourceName);
            System.out.println(e.toString());
		}
		onLoaded();
    }

	/**
	 * Parse an arbitrary line in Comma Separated Value (CSV) format.
	 * 
	 * @param line the line to parse.
	 * @param valuesExpected the number of values expected.
	 * @return an array of values.
	 * @throws IndexOutOfBoundsException if the number of values supplied 
	 * is greater than the number expected.
	 */
	public String [] parseCsvLine (String line, int valuesExpected)
	{
		// More fields than valuesExpected cause an ArrayIndexOutOfBoundsException. Fewer fields
		// leave the trailing entries null.
		String [] value = new String [valuesExpected];
		StringBuffer stringBuffer = new StringBuffer();
		int splitStart = 0;
	
		boolean encapsulated = false;
		boolean expectedQuote = false;
		int count = 0, i = 0;
		
		int maxCount = line.length();
		
		for (i = 0; i < maxCount; i++)					
		{			
			char c = line.charAt(i);			
			
			if (c == '"')
			{
				if (encapsulated == true)					
				{
					// expectedQuote becomes true once any character is read inside quotes, so only
					// a doubled quote before any content adds a literal quote.
					if (expectedQuote == false)
					{
						// this denotes an escaped double quote
						stringBuffer.append("\"");
					}					
					encapsulated = false;
				}
				else
				{
					encapsulated = true;
				}
			}
			else
			{
				if (encapsulated == false && c == ',')
				{					
					value[splitStart++] = unescapeNewlines(stringBuffer.toString());
									
					stringBuffer.delete(0, stringBuffer.length());
				}
				else
				{
					stringBuffer.append(c);
					
					if (encapsulated == true)
					{
						expectedQuote = true;
					}						
				}
			}							
		}				
		
		value[splitStart++] = unescapeNewlines(stringBuffer.toString());
		
		return value;
	}
	private String unescapeNewlines(String input)
	{
		// Turns the two characters backslash and n into a real newline.
		return replaceAll("\\n", "\n", input);		
	}
	private String replaceAll (String searchString, String replaceString, String input)
	{
		StringBuffer stringBuffer = new StringBuffer("");
		
		int index = 0;
		
		String remainder = input;
		
		// An empty input returns an empty string.
		while (remainder.length() > 0)
		{
			index = remainder.indexOf(searchString);

			if (index == -1)
			{
				// no match
			
				stringBuffer.append(remainder);
				break;
			}
			
			stringBuffer.append(remainder.substring(0, index));
			stringBuffer.append(replaceString);
			remainder = remainder.substring(index + searchString.length());
		}
		return stringBuffer.toString();
	}
}
