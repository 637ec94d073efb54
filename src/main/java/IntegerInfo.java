public final class IntegerInfo extends IndexedEntry {

    /**
     * Passes the constant's raw value to IndexedEntry unchanged.
     */
    IntegerInfo(int _bytes) {
        super(_bytes);
    }
}
