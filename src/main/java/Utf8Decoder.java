/**
 * Rewrites backslashes in the byte array to forward slashes in place, then decodes one-, two- and
 * three-byte UTF-8 sequences into a char buffer. If decoding stops early,
 * StringUtil.decodeRemainder gets the whole array and buffer, and text is built from the character
 * count stored in the buffer's last slot.
 */
public final class Utf8Decoder {
   public int length;
   public String text;

   public final void decodeUtf8(byte[] bytes) {
      for(int index = 0; index < bytes.length; ++index) {
         if(bytes[index] == '\\') {
            bytes[index] = '/';
         }
      }

      // the last slot holds the number of decoded characters
      char[] chars = new char[bytes.length + 1];
      int end = bytes.length;
      int charCount = 0;
      int position = 0;

      while(position < end) {
         int lead;
         if(((lead = bytes[position++] & 0xff) & 0x80) == 0) {
            chars[charCount++] = (char)lead;
            continue;
         }

         // Stops on a stray continuation byte, or on a multi-byte lead with too few bytes after
         // it, stepping position back to that byte.
         if(position == end || (lead & 0x40) == 0) {
            --position;
            break;
         }

         if((lead & 0x20) == 0) {
            chars[charCount++] = (char)((lead & 0x1f) << 6 | bytes[position++] & 0x3f);
            continue;
         }

         if(position == end - 1) {
            --position;
            break;
         }

         chars[charCount++] = (char)((lead & 0xf) << 12 | (bytes[position++] & 0x3f) << 6 | bytes[position++] & 0x3f);
      }

      chars[chars.length - 1] = (char)charCount;
      if(position != bytes.length) {
         StringUtil.decodeRemainder(bytes, bytes.length, chars, 0);
      }

      this.text = new String(chars, 0, chars[bytes.length]);
   }

   public final String toString() {
      return this.text;
   }
}
