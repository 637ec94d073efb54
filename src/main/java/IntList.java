/**
 * Grows an int array as values are added: when it is full, the capacity doubles, or becomes the
 * needed size if doubling gives less, as with capacity 0. toArray returns the backing array itself
 * when it is exactly full, otherwise a trimmed copy.
 */
public final class IntList {
    private int[] data;
    private int size;

    public IntList(int capacity) {
        this.data = new int[capacity];
    }

    public IntList() {
        this(32);
    }

    public final void add(int value) {
        int newSize;
        if ((newSize = this.size + 1) > this.data.length) {
            int[] grown = new int[Math.max(this.data.length << 1, newSize)];
            System.arraycopy(this.data, 0, grown, 0, this.size);
            this.data = grown;
        }

        this.data[this.size] = value;
        this.size = newSize;
    }

    public final int[] toArray() {
        if (this.data.length == this.size) {
            return this.data;
        } else {
            int[] result = new int[this.size];
            System.arraycopy(this.data, 0, result, 0, this.size);
            return result;
        }
    }
}
