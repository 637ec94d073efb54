/*
 * Tracks a text cursor over a Vector of rows shown one page at a time. scrollTop is the first
 * visible row, cursorRow the row within the page and charOffset the column, so the selected row is
 * scrollTop plus cursorRow. move and scrollTo keep cursorRow within 0..pageSize-1 by shifting
 * scrollTop. order maps each shown row to its index in the original list, and retainInfoEntries
 * narrows both. sortRange is a standalone in-place int sort.
 */
import java.util.Vector;

public final class ListNavigator {

    public int scrollTop;
    public int anchor;
    public int charOffset;
    public int cursorRow;
    public Vector items;
    int pageSize;
    /**
     * Original index of each row: the identity after construction, replaced by the referenced
     * indexes in retainInfoEntries.
     */
    int[] order;

    public ListNavigator() {
    }

    private static void swap(int[] array, int left, int right) {
        int temp = array[left];
        array[left] = array[right];
        array[right] = temp;
    }

    /**
     * Returns the index that holds the middle of three values; for example, values 1, 5 and 3 at
     * a, b and c give c.
     */
    private static int medianOfThree(int[] data, int a, int b, int c) {
        if (data[a] < data[b]) {
            if (data[b] < data[c]) {
                return b;
            } else if (data[a] < data[c]) {
                return c;
            } else {
                return a;
            }
        } else {
            if (data[b] > data[c]) {
                return b;
            } else if (data[a] > data[c]) {
                return c;
            } else {
                return a;
            }
        }
    }

    private static void swapRange(int[] data, int i, int j, int len) {
        for (int count = 0; count < len; count++) {
            swap(data, i++, j++);
        }
    }

    /**
     * Sorts count ints from fromIndex in ascending order, in place, as a quicksort with a
     * three-way split. Ranges under 7 use insertion sort. The pivot is the middle element at
     * length 7, a median of first, middle and last up to 40, and a median of three medians beyond
     * that.
     */
    static void sortRange(int[] data, int fromIndex, int count) {
        int i, m, v, left = fromIndex, length = count;
        while (true) {
            if (length < 7) { // Insertion sort for small ranges.
                for (i = left; i < length + left; i++) {
                    for (int j = i; j > left; j--) {
                        if (data[j - 1] > data[j]) {
                            swap(data, j, j - 1);
                        } else {
                            break;
                        }
                    }
                }
                return;
            }
            // Choose the pivot: the middle element, or a median for longer ranges.
            m = left + (length >> 1);
            if (length > 7) { // Median of three for medium-size ranges.
                v = left;
                int w = left + length - 1;
                if (length > 40) { // For larger ones, a median of three
                    // medians.
                    int s = length / 8;
                    // s = length / 8 spaces the samples; for example, length 48 gives s = 6,
                    // taking left, left+6 and left+12, and likewise around the middle and the end.
                    v = medianOfThree(data, left, left + s, left + (s << 1));
                    m = medianOfThree(data, m - s, m, m + s);
                    w = medianOfThree(data, w - (s << 1), w - s, w);
                }
                m = medianOfThree(data, v, m, w);
            }
            v = data[m];
            int a = left, b = a, c = left + length - 1, d = c;
            // Three-way partition; elements equal to the pivot are parked at
            // both ends.
            while (true) {
                while (b <= c && data[b] <= v) {
                    if (data[b] == v) {
                        swap(data, a++, b);
                    }
                    b++;
                }
                while (c >= b && data[c] >= v) {
                    if (data[c] == v) {
                        swap(data, c, d--);
                    }
                    c--;
                }
                if (b > c) {
                    break;
                }
                swap(data, b++, c--);
            }
            // Swap all the elements that are equal to the pivot to the middle.
            int n = left + length, s = Math.min(a - left, b - a);
            swapRange(data, left, b - s, s);
            s = Math.min(d - c, n - d - 1);
            swapRange(data, b, n - s, s);
            // Recurse on the left part and loop on the right part.
            if ((s = b - a) > 1) {
                sortRange(data, left, s);
            }
            // b - a counts the elements below the pivot and d - c those above it; a block of 0 or
            // 1 needs no sorting.
            if ((s = d - c) <= 1) {
                return;
            }
            left = n - s;
            length = s;
        }
    }

    public ListNavigator(Vector _items, int size) {
        pageSize = size;
        int length = _items.size();
        order = new int[length];
        items = _items;
        for (int i = 0; i < length; i++) {
            order[i] = i;
        }
        scrollTop = 0;
        anchor = 0;
        charOffset = 0;
        cursorRow = 0;
    }

    /**
     * Moves the cursor: 0 left, 1 up, 2 right, 3 down.
     */
    public final void move(int type) {
        switch (type) {
            case 0:
                // At column 0, the cursor wraps to the end of the previous row and falls through
                // into the up move.
                if (charOffset > 0) {
                    charOffset--;
                    return;
                }
                if (getSelectedIndex() > 0) {
                    charOffset = items.elementAt(getSelectedIndex() - 1)
                            .toString().length();
                }
                // falls through to move up a row
            case 1:
                if (getSelectedIndex() > 0) {
                    // Since the selected index is above 0, a cursorRow of 0 means scrollTop > 0,
                    // so going below 0 scrolls the page up instead.
                    cursorRow--;
                    if (cursorRow < 0 && scrollTop > 0) {
                        cursorRow = 0;
                        scrollTop--;
                    }
                    if (charOffset > items.elementAt(getSelectedIndex())
                            .toString().length()) {
                        charOffset = items.elementAt(getSelectedIndex())
                                .toString().length();
                    }
                }
                break;
            case 2:
                if (charOffset < items.elementAt(getSelectedIndex()).toString()
                        .length()) {
                    charOffset++;
                    return;
                }
                // The column is reset only when a next row exists, so on the last row the cursor
                // stays at the end.
                if (items.size() > getSelectedIndex() + 1
                        && getSelectedIndex() < items.size()) {
                    charOffset = 0;
                }
                // falls through to move down a row
            case 3:
                if (getSelectedIndex() < items.size() - 1) {
                    cursorRow++;
                    // Example: pageSize 10, cursorRow 9 and scrollTop 0 give cursorRow 9,
                    // scrollTop 1 and selected row 10.
                    if (cursorRow == pageSize) {
                        cursorRow = pageSize - 1;
                        scrollTop++;
                    }
                    if (charOffset > items.elementAt(getSelectedIndex()).toString().length()) {
                        charOffset = items.elementAt(getSelectedIndex())
                                .toString().length();
                    }
                }
                break;
        }
    }

    /**
     * Selects row at column pos, scrolling as little as possible. Example: pageSize 10,
     * scrollTop 5, row 20 gives scrollTop 11, cursorRow 9.
     */
    public final void scrollTo(int pos, int row) {
        charOffset = pos;
        // A row above the page goes on the top line; for example, scrollTop 5 and row 2 give
        // scrollTop 2 and cursorRow 0.
        if (row < scrollTop) {
            cursorRow = 0;
            scrollTop = row;
        } else if (row > scrollTop + pageSize - 1) {
            cursorRow = pageSize - 1;
            scrollTop = row - pageSize + 1;
        } else {
            cursorRow = row - scrollTop;
        }
    }

    public final int getSelectedIndex() {
        return cursorRow + scrollTop;
    }

    public final void retainInfoEntries() {
        // Resets the cursor to the first row before the list changes.
        scrollTo(0, 0);
        int size = items.size();
        Vector _items = new Vector();
        IntList list = new IntList(256);
        for (int i = 0; i < size; i++) {
            String info = items.elementAt(i).toString();
            // Each String_Info row contributes the item at the index written after its first '=',
            // not the row itself; a row ending in "=12" adds item 12, and adds 12 to order. A
            // non-numeric tail makes parseInt throw.
            if (info.startsWith("String_Info:")) {
                int index = Integer.parseInt(info.substring(info.indexOf("=") + 1));
                _items.addElement(items.elementAt(index));
                list.add(index);
            }
        }
        // With no matches, items and order stay as they were.
        if (_items.size() > 0) {
            items = _items;
            order = list.toArray();
        }
    }
}
