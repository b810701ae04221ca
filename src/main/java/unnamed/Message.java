package unnamed;

/**
 * A message for the canvas or a screen, and the token list the records are saved in. The payload
 * is a list of tokens joined by SEPARATOR, so a single raw token such as "p".getBytes() reads
 * back as itself.
 */
public final class Message
{
	private static final byte SEPARATOR = ',';
	public int kind;
	public String target;
	public String[] recipients;
	private byte[] payload;
	private int position;

	/**
	 * recipients null hands the message to the canvas (handleAction), otherwise to the screens
	 * with those ids.
	 */
	public Message(int kind, String target, byte[] payload, String[] recipients)
	{
		this.kind = kind;
		this.target = target;
		this.payload = payload;
		this.recipients = recipients;
	}

	public static Message create(String target, byte[][] tokens)
	{
		return new Message(2, target, pack(tokens), null);
	}

	public static byte[] pack(byte[][] tokens)
	{
		if(tokens == null) return null;
		int length = tokens.length - 1;
		for(int i = 0; i < tokens.length; i++) length += tokens[i].length;
		byte[] data = new byte[Math.max(length, 0)];
		int k = 0;
		for(int i = 0; i < tokens.length; i++)
		{
			if(i > 0) data[k++] = SEPARATOR;
			System.arraycopy(tokens[i], 0, data, k, tokens[i].length);
			k += tokens[i].length;
		}
		return data;
	}

	public static byte[] pack(boolean value)
	{
		return (value ? "1" : "0").getBytes();
	}

	public void rewind()
	{
		position = 0;
	}

	/**
	 * Throws when no token is left, so a missing or short record is noticed by its reader.
	 */
	public String readString()
	{
		if(payload == null || position > payload.length) throw new RuntimeException("no token");
		int end = position;
		while(end < payload.length && payload[end] != SEPARATOR) end++;
		String token = new String(payload, position, end - position);
		position = end + 1;
		return token;
	}

	public int readInt()
	{
		return Integer.parseInt(readString());
	}

	public boolean readBool()
	{
		return readInt() != 0;
	}
}
