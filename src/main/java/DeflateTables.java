/**
 * Huffman and distance tables.
 */
final class DeflateTables {

    /**
     * Entry n holds the 4-bit value n with its bits in reverse order, e.g. 1 (0001) maps to 8
     * (1000).
     */
    private static final byte[] reverse4 = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5,
        13, 3, 11, 7, 15};

    /**
     * bit length code used to transmit the bit lengths of the literal / length
     * and distance trees.
     */
    static final byte[] BIT_LENGTH_ORDER = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    /**
     * Reverses all 16 bits by moving each nibble to the opposite end and reversing it through
     * reverse4, so 0x3000 gives 0x000C; the top nibble is not masked, so inputs must stay below
     * 65536.
     */
    static short reverseBits(int i) {
        return (short) (reverse4[i & 0xf] << 12 | reverse4[(i >> 4) & 0xf] << 8
                | reverse4[(i >> 8) & 0xf] << 4 | reverse4[i >> 12]);
    }

    private static short[] litCodes = new short[286];
    private static byte[] litLengths = new byte[286];

    private static short[] distCodes = new short[30];
    private static byte[] distLengths = new byte[30];

    static {
        // Each fixed code is shifted so its top bit lands on bit 15, then reversed so it can be
        // sent low bit first; literal 0 gets the 8-bit code 48.
        int i = 0;
        while (i < 144) {
            litCodes[i] = reverseBits((i + 48) << 8);
            litLengths[i++] = 8;
        }
        while (i < 256) {
            litCodes[i] = reverseBits((i + 256) << 7);
            litLengths[i++] = 9;
        }
        while (i < 280) {
            litCodes[i] = reverseBits((i - 256) << 9);
            litLengths[i++] = 7;
        }
        while (i < 286) {
            litCodes[i] = reverseBits((i - 88) << 8);
            litLengths[i++] = 8;
        }

        for (i = 0; i < 30; i++) {
            distCodes[i] = reverseBits(i << 11);
            distLengths[i] = 5;
        }
    }
}
