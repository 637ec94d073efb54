/**
 * Adds nothing to IndexedEntry beyond passing the index up.
 */
public final class BoundedValue extends IndexedEntry {
   BoundedValue(int index) {
      super(index);
   }
}
