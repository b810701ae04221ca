package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The asset archive, a resource of the jar. It is a row of entries, each written as its name
 * (writeUTF), its length (writeInt) and its bytes, up to the end of the resource. The build packs
 * it from src/main/assets.
 */
public final class AssetArchive
{
	private final String resource;

	public AssetArchive(String resource)
	{
		this.resource = resource;
	}

	/**
	 * Reads the entries from the start until the name matches. Returns null when no entry has the
	 * name or the resource is missing.
	 */
	public final byte[] readFile(String name)
	{
		InputStream stream = getClass().getResourceAsStream(resource);
		if(stream == null) return null;
		DataInputStream in = new DataInputStream(stream);
		try
		{
			while(true)
			{
				String entry = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if(entry.equals(name)) return data;
			}
		}
		catch(IOException end)
		{
			// the end of the resource, or of a cut one
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(IOException e)
			{
			}
		}
	}
}
