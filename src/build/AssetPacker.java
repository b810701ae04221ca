import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step (run by the pom, not part of the MIDlet): packs the files of an asset folder into
 * the asset archive that AssetArchive reads, entry by entry as name (writeUTF), length (writeInt)
 * and bytes. Each line KEY=text of texts.txt becomes the entry "KEY#", the text in UTF-8 with
 * "\n" as a line break. Each NAME.anim, a tree of numbers in braces, becomes the pack "_NAME#":
 * every list as its 16-bit count followed by its items, every number as 16 bits, the form
 * TournamentCanvas.parseTree reads. Every other file is an entry under its own name. Texts come
 * first, since lookups read the archive from its start.
 * Usage: java AssetPacker.java ASSET_FOLDER ARCHIVE
 */
public class AssetPacker
{
	private static String tree;
	private static int position;

	public static void main(String[] args) throws IOException
	{
		File folder = new File(args[0]);
		new File(args[1]).getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
		for(String line : Files.readAllLines(new File(folder, "texts.txt").toPath(), StandardCharsets.UTF_8))
		{
			int split = line.indexOf('=');
			if(split > 0) write(out, line.substring(0, split) + "#", line.substring(split + 1).replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
		}
		String[] names = folder.list();
		Arrays.sort(names);
		for(String name : names)
		{
			byte[] data = Files.readAllBytes(new File(folder, name).toPath());
			if(name.equals("texts.txt")) continue;
			if(!name.endsWith(".anim")) write(out, name, data);
			else
			{
				tree = new String(data, StandardCharsets.US_ASCII).replaceAll("\\s", "");
				position = 0;
				write(out, "_" + name.substring(0, name.length() - 5) + "#", node());
			}
		}
		out.close();
	}

	private static void write(DataOutputStream out, String name, byte[] data) throws IOException
	{
		out.writeUTF(name);
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * The list or number at position, which moves past it.
	 */
	private static byte[] node() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if(tree.charAt(position) == '{')
		{
			ByteArrayOutputStream items = new ByteArrayOutputStream();
			int count = 0;
			position++;
			while(tree.charAt(position) != '}')
			{
				items.write(node());
				count++;
				if(tree.charAt(position) == ',') position++;
			}
			position++;
			out.writeShort(count);
			items.writeTo(out);
		}
		else
		{
			int end = position + 1;
			while(Character.isDigit(tree.charAt(end))) end++;
			out.writeShort(Integer.parseInt(tree.substring(position, end)));
			position = end;
		}
		return bytes.toByteArray();
	}
}
