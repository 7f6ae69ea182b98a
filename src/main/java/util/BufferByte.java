package util;

/**
 * Growable byte buffer with little-endian writers and readers, the same layout as
 * cashRegister.Command. "Reversed" writers put the low byte first, like the plain ones.
 */
public class BufferByte
{
	private static final ArrayIndexOutOfBoundsException arrExc = new ArrayIndexOutOfBoundsException("BufferByte index out of range");

	private byte array[];
	private int pos = 0;
	private int growBy;

	public BufferByte()
	{ this(256, 256); }

	public BufferByte(int initialCapacity, int growBy)
	{
		array = new byte[initialCapacity];
		this.growBy = growBy;
	}

	private void ensure(int more)
	{
		if(pos + more <= array.length) return;
		byte[] n = new byte[Math.max(array.length + growBy, Math.max(pos + more, array.length * 2))];
		System.arraycopy(array, 0, n, 0, pos);
		array = n;
	}

	public void reset() { pos = 0; }

	/** The live backing array, not a copy. */
	public byte[] getBuffer() { return array; }

	public int getSize() { return pos; }

	public void setPosition(int set) { pos = set; }

	public void add(int b)
	{
		ensure(1);
		array[pos++] = (byte) b;
	}

	public void add(byte[] a)
	{ add(a, 0, a.length); }

	public void add(byte[] a, int off, int len)
	{
		ensure(len);
		System.arraycopy(a, off, array, pos, len);
		pos += len;
	}

	private void addLE(long value, int len)
	{
		ensure(len);
		for(int i = 0; i < len; i++, value >>= 8)
			array[pos++] = (byte) value;
	}

	public void addShort(int v) { addLE(v, 2); }

	public void addShortReversed(int v) { addLE(v, 2); }

	public void addIntReversed(int v) { addLE(v, 4); }

	public void addLongReversed(long v) { addLE(v, 8); }

	public void addSixBytesReversed(long v) { addLE(v, 6); }

	/** Unsigned, 0..255. */
	public int getValueAt(int p)
	{
		if(p >= pos) throw arrExc;
		return array[p] & 0xff;
	}

	private long getLE(int p, int len)
	{
		if(p + len > pos) throw arrExc;
		long value = 0;
		for(int i = 0; i < len; i++)
			value |= (long) (array[p + i] & 0xff) << (i * 8);
		return value;
	}

	public int getShort(int p) { return (int) getLE(p, 2); }

	public int getInt(int p) { return (int) getLE(p, 4); }

	public long getLong(int p) { return getLE(p, 8); }

	public int indexOf(byte b, int from)
	{
		for(int i = from; i < pos; i++)
			if(array[i] == b) return i;
		return -1;
	}

	public void replaceWith(byte oldB, byte newB, int from)
	{
		for(int i = from; i < pos; i++)
			if(array[i] == oldB) array[i] = newB;
	}
}
