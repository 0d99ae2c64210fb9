import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHelper
{
	/**
	 * Keeps exactly one record, with ID 1, in the store. This call overwrites it, or adds it when
	 * the store is still empty.
	 */
	public static void saveRecord (byte [] buffer, String storeName) throws RecordStoreException
	{
		RecordStore recordStore = null;
		
		try
		{
			recordStore = RecordStore.openRecordStore(storeName, true);
			// setRecord throws InvalidRecordIDException when record 1 does not exist. That
			// exception is how the first save reaches the add branch below.
			recordStore.setRecord(1, buffer, 0, buffer.length);
			recordStore.closeRecordStore();
		}
		catch (InvalidRecordIDException e)
		{
			// there is no first record yet, so add it
			try
			{
				// The store is reopened here because the failed update may have left the first
				// open unclosed. The finally block adds one more close so the open count stays
				// balanced.
				recordStore = RecordStore.openRecordStore(storeName, true);
				recordStore.addRecord(buffer, 0, buffer.length);
				recordStore.closeRecordStore();
			}
			catch (RecordStoreFullException e2)
			{
				recordStore.closeRecordStore();
				throw new RecordStoreException("RecordStore full trying to save "
						+ storeName + "\n\n" + e2.toString());
			}
			catch (RecordStoreNotFoundException e2)
			{
				throw new RecordStoreException("RecordStore not found trying to save "
						+ storeName + "\n\n" + e2.toString());
			}
			catch (RecordStoreNotOpenException e2)
			{
				throw new RecordStoreException("RecordStore not open trying to save "
						+ storeName + "\n\n" + e2.toString());
			}
			finally
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}
		catch (RecordStoreFullException e)
		{
			if (recordStore != null)
				recordStore.closeRecordStore();
			throw new RecordStoreException("RecordStore full trying to update "
					+ storeName + "\n\n" + e.toString());
		}
		
		catch (RecordStoreNotFoundException e)
		{
			throw new RecordStoreException("RecordStore not found trying to update "
					+ storeName + "\n\n" + e.toString());
		}
		catch (RecordStoreNotOpenException e)
		{
			throw new RecordStoreException("RecordStore not open trying to update "
					+ storeName + "\n\n" + e.toString());
		}
	}
	
	/**
	 * Save a string record.
	 * @param value the string to save.
	 * @param storeName the name of the RecordStore.
	 * @throws IOException if there is an I/O error.
	 * @throws RecordStoreException if there is a RecordStore error.
	 */
	public static void saveStringRecord(String value, String storeName)
		throws IOException, RecordStoreException
	{
		// write the data
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			
			dos.writeUTF(value);
			saveRecord(baos.toByteArray(), storeName);
		}
		catch (RecordStoreException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw e;
		}
	}
	
	/**
	 * Load a record.
	 * 
	 * @param storeName the name of the RecordStore.
	 * @return the first record, or null if the store has no records.
	 */
	public static byte [] loadRecord (String storeName) throws RecordStoreException
	{
		RecordStore recordStore = null;
		
		byte [] buffer = null;
		
		try
		{
			recordStore = RecordStore.openRecordStore(storeName, true);
	
			if (recordStore.getNumRecords() > 0)
			{
				buffer = recordStore.getRecord(1);
			}
			recordStore.closeRecordStore();
		}		
		catch (RecordStoreException e)
		{
			// If openRecordStore itself threw, recordStore is still null and there is nothing to close.
			try
			{
				if (recordStore != null)
					recordStore.closeRecordStore();
			}
			catch (RecordStoreException e2)
			{
				throw e2;
			}
			throw e;						
		}
		return buffer;
	
	}
	public static boolean exists (String name)
	{
		// listRecordStores returns null when this suite has no stores.
		String [] storeList = RecordStore.listRecordStores();
		
		if (storeList == null)
		{
			return false;
		}
		
		for (int i = 0; i < storeList.length; i++)
		{
			// The comparison is an exact, case-sensitive match.
			if (storeList [i].equals(name) == true)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Read a UTF String from an array of bytes.
	 * @param data the bytes representing the data to read.
	 * @return the String read from the array.
	 * @throws IOException if there is a stream read error.
	 */
	public static String readUtfString(byte data[])
			throws IOException
	{
		// Null input gives an empty string, which matches what loadRecord returns for a store with
		// no records.
		if (data == null)
		{
			return "";
		}
		
		String value = "";
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			value = dis.readUTF();
		}
		catch (IOException e)
		{
			throw e;
		}		
		return value;
	}	
}
