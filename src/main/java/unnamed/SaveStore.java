package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named records kept in RMS, each in a record store of its own named by the slot and the record
 * name ("0LEAGUE"). Writes wait in memory until flush.
 */
public final class SaveStore
{
	private final byte slot;
	private final Hashtable pending = new Hashtable();

	private SaveStore(byte slot)
	{
		this.slot = slot;
	}

	public static final SaveStore open(byte slot)
	{
		return new SaveStore(slot);
	}

	/**
	 * Returns the record, or null when it was never written. With create set a missing store is
	 * made empty.
	 */
	public final byte[] read(String name, boolean create)
	{
		byte[] data = (byte[])pending.get(name);
		if(data != null) return data;
		try
		{
			RecordStore store = RecordStore.openRecordStore(slot + name, create);
			if(store.getNumRecords() > 0) data = store.getRecord(1);
			store.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
		}
		return data;
	}

	public final void write(String name, byte[] data)
	{
		pending.put(name, data);
	}

	/**
	 * Writes the pending records to RMS, each as record 1 of its store.
	 */
	public final void flush()
	{
		for(Enumeration e = pending.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			byte[] data = (byte[])pending.get(name);
			try
			{
				RecordStore store = RecordStore.openRecordStore(slot + name, true);
				if(store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
				else store.setRecord(1, data, 0, data.length);
				store.closeRecordStore();
			}
			catch(RecordStoreException ex)
			{
				ex.printStackTrace();
			}
		}
		pending.clear();
	}
}
