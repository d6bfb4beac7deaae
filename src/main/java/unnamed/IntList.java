package unnamed;

/**
 * Growable list of int values (card ids); remove takes a value, not an index.
 */
public final class IntList
{
	public int[] items;
	public int size;

	public IntList()
	{
		this(10);
	}

	public IntList(int capacity)
	{
		// A capacity of 0 or below becomes 1, so doubling in add still grows the array.
		this.items = new int[capacity > 0 ? capacity : 1];
	}

	public final void add(int value)
	{
		if (this.size == this.items.length) {
			// Doubles the array: 10, then 20, then 40.
			int[] grown = new int[this.items.length * 2];
			System.arraycopy(this.items, 0, grown, 0, this.size);
			this.items = grown;
		}
		this.items[this.size++] = value;
	}

	public final int get(int index)
	{
		// Checked only against the array's length: indexes from size up give stale values.
		return this.items[index];
	}

	// The value comes first and the index second.
	public final void set(int value, int index)
	{
		this.items[index] = value;
	}

	public final int indexOf(int value)
	{
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] == value) {
				return i;
			}
		}
		return -1;
	}

	// Removes the first entry equal to value and returns the index it stood at, or -1.
	public final int remove(int value)
	{
		int i = indexOf(value);
		if (i >= 0) {
			// Shifts the tail left by one; the old last slot keeps a copy beyond size.
			System.arraycopy(this.items, i + 1, this.items, i, this.size - i - 1);
			this.size--;
		}
		return i;
	}

	public final void clear()
	{
		// Keeps the array and its capacity; old values stay until overwritten.
		this.size = 0;
	}

	public final int[] toArray()
	{
		// A copy of the first size items only.
		int[] out = new int[this.size];
		System.arraycopy(this.items, 0, out, 0, this.size);
		return out;
	}
}
