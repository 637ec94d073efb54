/**
 * Computes a table-driven, bit-reflected CRC: the first constructor call fills a static 256-entry
 * table that all instances share, and update folds count bytes starting at offset into crc.
 */
public final class Crc32 {
   int crc = 0;
   private static int[] table;

   private static int[] buildTable() {
      int[] entries = new int[256];

      for(int value = 0; value < 256; ++value) {
         int remainder = value;
         int bit = 8;

         while(true) {
            --bit;
            if(bit < 0) {
               entries[value] = remainder;
               break;
            }

            if((remainder & 1) != 0) {
               remainder = -306674912 ^ remainder >>> 1;
            } else {
               remainder >>>= 1;
            }
         }
      }

      return entries;
   }

   public Crc32() {
      if(table == null) {
         table = buildTable();
      }

   }

   public final void update(byte[] bytes, int offset, int count) {
      // Inverting on entry and again on exit lets crc start at 0 and still chain, so successive
      // calls over consecutive chunks give the same result as one call over all the bytes.
      int value = ~this.crc;

      while(true) {
         --count;
         if(count < 0) {
            this.crc = ~value;
            break;
         }

         value = value >>> 8 ^ table[(value ^ bytes[offset++]) & 255];
      }

   }
}
