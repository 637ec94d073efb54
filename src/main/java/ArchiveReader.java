import java.io.IOException;

/**
 * Walks the local entries of a zip or jar held in memory. Stored entries are read in place,
 * deflated ones are inflated whole on first use (RFC 1951).
 */
public final class ArchiveReader {
    private static final int[] LENGTH_BASE = new int[29], LENGTH_EXTRA = new int[29];
    private static final int[] DIST_BASE = new int[30], DIST_EXTRA = new int[30];
    private static final short[] FIXED_LIT, FIXED_DIST;

    static {
        for (int i = 0, base = 3; i < 29; base += 1 << LENGTH_EXTRA[i++]) {
            LENGTH_EXTRA[i] = i < 8 || i == 28 ? 0 : (i - 4) >> 2;
            LENGTH_BASE[i] = i == 28 ? 258 : base;
        }
        for (int i = 0, base = 1; i < 30; base += 1 << DIST_EXTRA[i++]) {
            DIST_EXTRA[i] = i < 4 ? 0 : (i - 2) >> 1;
            DIST_BASE[i] = base;
        }
        byte[] lengths = new byte[318];
        for (int i = 0; i < 318; i++) {
            lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : i < 288 ? 8 : 5);
        }
        FIXED_LIT = buildTable(lengths, 0, 288);
        FIXED_DIST = buildTable(lengths, 288, 30);
    }

    private byte[] data;
    private final int size;
    private final BitReader in = new BitReader();

    // next is the offset of the next local header, -1 until a data-descriptor entry is decoded
    private int next, start, flags, method, compressedSize, uncompressedSize;

    // the current entry's bytes are out[outPos..outEnd); out is null until loaded
    private byte[] out;
    private int outPos, outEnd;

    public ArchiveReader(StreamReader reader) throws IOException {
        data = reader.buf;
        size = reader.count;
        int sig = size < 4 ? 0 : int32(0);
        if (sig != 0x04034b50 && sig != 0x02014b50 && sig != 0x06054b50) {
            throw new IOException("Not a zip/jar file");
        }
    }

    /**
     * Returns the next local entry with its name in text, or null at the central directory or
     * the end of the data.
     */
    public final Utf8Decoder next() throws IOException {
        if (next < 0) {
            load();
        }
        int p = next;
        if (p + 30 > size || int32(p) != 0x04034b50) {
            return null;
        }
        flags = int16(p + 6);
        method = int16(p + 8);
        compressedSize = int32(p + 18);
        uncompressedSize = int32(p + 22);
        byte[] name = new byte[int16(p + 26)];
        System.arraycopy(data, p + 30, name, 0, name.length);
        start = p + 30 + name.length + int16(p + 28);
        // with flag bit 3 the sizes follow the data, so the end is known only after inflating
        next = (flags & 8) != 0 ? -1 : start + compressedSize;
        out = null;
        Utf8Decoder entry = new Utf8Decoder();
        entry.decodeUtf8(name);
        return entry;
    }

    /**
     * Copies up to len uncompressed bytes of the current entry; -1 at its end.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        if (out == null) {
            load();
        }
        if (outPos == outEnd) {
            return -1;
        }
        len = Math.min(len, outEnd - outPos);
        System.arraycopy(out, outPos, b, off, len);
        outPos += len;
        return len;
    }

    public final void close() {
        data = out = in.buffer = null;
    }

    private int int16(int p) {
        return data[p] & 0xff | (data[p + 1] & 0xff) << 8;
    }

    private int int32(int p) {
        return int16(p) | int16(p + 2) << 16;
    }

    private void load() throws IOException {
        int end;
        if (method == 0) {
            out = data;
            outPos = start;
            end = outEnd = start + compressedSize;
        } else if (method == 8) {
            end = inflate();
            outPos = 0;
        } else {
            throw new IOException("Unsupported method " + method);
        }
        if (next < 0) {
            // the data descriptor is crc, sizes and an optional signature before them
            next = end + (int32(end) == 0x08074b50 ? 16 : 12);
        }
    }

    /**
     * Inflates the entry at start into out[0..outEnd) and returns the offset after its data.
     */
    private int inflate() throws IOException {
        in.buffer = data;
        in.pos = start;
        in.end = size;
        in.bitBuffer = in.bitCount = 0;
        // peekBits refills two bytes at a time, so end - pos must stay even
        if ((size - start & 1) != 0) {
            in.bitBuffer = data[in.pos++] & 0xff;
            in.bitCount = 8;
        }
        ByteArrayOutput inflated = new ByteArrayOutput((flags & 8) != 0 ? 8192 : uncompressedSize);
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                in.alignToByte();
                int len = bits(16);
                if (bits(16) != (~len & 0xffff)) {
                    throw new IOException("Bad stored block");
                }
                byte[] block = new byte[len];
                if (in.readBytes(block, 0, len) != len) {
                    throw new IOException("Unexpected end of data");
                }
                inflated.write(block, 0, len);
                continue;
            }
            short[] lit = FIXED_LIT, dist = FIXED_DIST;
            if (type == 2) {
                int litCount = bits(5) + 257, distCount = bits(5) + 1, codeCount = bits(4) + 4;
                byte[] lengths = new byte[litCount + distCount];
                for (int i = 0; i < codeCount; i++) {
                    lengths[DeflateTables.BIT_LENGTH_ORDER[i]] = (byte) bits(3);
                }
                short[] codeTable = buildTable(lengths, 0, 19);
                for (int i = 0; i < litCount + distCount;) {
                    int sym = decode(codeTable);
                    if (sym < 16) {
                        lengths[i++] = (byte) sym;
                        continue;
                    }
                    // 16 repeats the previous length 3-6 times, 17 and 18 give 3-10 and 11-138 zeros
                    byte value = sym == 16 ? lengths[i - 1] : 0;
                    int n = sym == 16 ? 3 + bits(2) : sym == 17 ? 3 + bits(3) : 11 + bits(7);
                    while (n-- > 0) {
                        lengths[i++] = value;
                    }
                }
                lit = buildTable(lengths, 0, litCount);
                dist = buildTable(lengths, litCount, distCount);
            } else if (type == 3) {
                throw new IOException("Bad block type");
            }
            for (int sym; (sym = decode(lit)) != 256;) {
                if (sym < 256) {
                    inflated.write(sym);
                    continue;
                }
                sym -= 257;
                int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                int d = decode(dist);
                int from = inflated.count - DIST_BASE[d] - bits(DIST_EXTRA[d]);
                if (from < 0) {
                    throw new IOException("Bad distance");
                }
                // byte by byte, as the copy may overlap what it writes
                while (len-- > 0) {
                    inflated.write(inflated.buf[from++]);
                }
            }
        } while (last == 0);
        out = inflated.buf;
        outEnd = inflated.count;
        // the last partly used byte is consumed, whole bytes still buffered are not
        return in.pos - (in.bitCount >> 3);
    }

    private int bits(int num) throws IOException {
        int value = in.peekBits(num);
        if (value < 0) {
            throw new IOException("Unexpected end of data");
        }
        in.skipBits(num);
        return value;
    }

    /**
     * Decodes one symbol; near the end of the data fewer bits than the table width may remain.
     */
    private int decode(short[] table) throws IOException {
        int value = in.peekBits(table[table.length - 1]);
        int entry = table[value < 0 ? in.bitBuffer : value];
        int len = entry & 15;
        if (len == 0 || len > in.bitCount) {
            throw new IOException("Bad Huffman code");
        }
        in.skipBits(len);
        return entry >> 4;
    }

    /**
     * Builds a lookup table indexed by the next stream bits (LSB first) from the code lengths
     * lengths[off..off+count); each slot holds symbol << 4 | length, and the extra last slot
     * holds the table width in bits.
     */
    private static short[] buildTable(byte[] lengths, int off, int count) {
        int[] next = new int[16];
        int width = 1;
        for (int i = 0; i < count; i++) {
            next[lengths[off + i]]++;
            width = Math.max(width, lengths[off + i]);
        }
        // canonical codes: the first code of each length follows the codes of the shorter ones
        next[0] = 0;
        for (int len = 1, code = 0; len < 16; len++) {
            int n = next[len];
            next[len] = code;
            code = (code + n) << 1;
        }
        short[] table = new short[(1 << width) + 1];
        table[1 << width] = (short) width;
        for (int i = 0; i < count; i++) {
            int len = lengths[off + i];
            if (len != 0) {
                int code = DeflateTables.reverseBits(next[len]++ << 16 - len);
                for (; code < 1 << width; code += 1 << len) {
                    table[code] = (short) (i << 4 | len);
                }
            }
        }
        return table;
    }
}
