/**
 * Reads bits least-significant first from `buffer` between `pos` and `end`, holding unread bits in
 * `bitBuffer` with their count in `bitCount`. Callers `peekBits` and then `skipBits` to consume.
 * `alignToByte` drops any partial byte. `readBytes` drains whole buffered bytes before copying raw
 * bytes, and may preload one byte so that later refills still take byte pairs.
 */
public final class BitReader
{
  byte[] buffer;
  int pos = 0;
  int end = 0;
  int bitBuffer = 0;
  int bitCount = 0;

  public final int peekBits(int num)
  {
    // refill with two little-endian bytes when too few bits are buffered
    if (bitCount < num) {
      // Returns -1 whenever a refill is needed and no bytes remain, even if some bits are still
      // buffered.
      if (pos == end)
        return -1;
      bitBuffer |= (buffer[(pos++)] & 0xFF | (buffer[(pos++)] & 0xFF) << 8) << bitCount;
      bitCount += 16;
    }

    return bitBuffer & (1 << num) - 1;
  }

  public final void skipBits(int num) {
    bitBuffer >>>= num;
    bitCount -= num;
  }

  public final int remainingBytes() {
    return end - pos + (bitCount >> 3);
  }

  public final void alignToByte() {
    bitBuffer >>= (bitCount & 0x7);
    bitCount &= -8;
  }

  public final boolean isAtEnd() {
    return pos == end;
  }

  public final int readBytes(byte[] buf, int off, int len) {
    int copiedLen = 0;
    while ((bitCount > 0) && (len > 0)) {
      buf[(off++)] = (byte)bitBuffer;
      bitBuffer >>>= 8;
      bitCount -= 8;
      len--;
      copiedLen++;
    }
    if (len == 0) return copiedLen;

    int count = Math.min(len, end - pos);
    System.arraycopy(this.buffer, pos, buf, off, count);
    pos += count;

    if ((pos - end & 0x1) != 0)
    {
      bitBuffer = (buffer[(pos++)] & 0xFF);
      bitCount = 8;
    }

    return copiedLen + count;
  }
}
