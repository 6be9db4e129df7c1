/*
 * Converts 16-bit little-endian samples to one encoded byte each, and back. Compression reads the
 * input two bytes at a time, combines them into one sample, finds its segment with search, and packs
 * the segment and quantization bits under an XOR mask. Decompression reverses the masking,
 * rebuilds a centered 16-bit value, and writes it low byte first. Both directions return the
 * number of bytes written.
 */
package com.ibm.voice.server.media.codec;

final class G711alawCodec extends Codec {

    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;
    private static final int QUANT_MASK = 0xf;
    private static final int SIGN_BIT = 0x80;

    /**
     * Upper bounds of the eight segments: search returns the first index whose bound is at least
     * the value, or 8 if no bound is.
     */
    private static final short seg_end[] = {0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF};
    private static final int SEG_TABLE_SIZE = seg_end.length;

    public int compress16to8(byte[] src, int srcOff, int len, byte[] dest, int destOff, int limit) {
        return linear2alawOuter(src, srcOff, len, dest, destOff, limit);
    }

    private int linear2alawOuter(byte[] src, int srcOff, int len, byte[] dest, int destOff, int limit) {
        int ret = 0;
        // Writes one output byte for every two input bytes.
        for (int i = 0; i < len; i += 2) {
            // both bytes of each little-endian sample are used, low byte first
            dest[destOff + ret] = linear2alawInner((short) (((src[srcOff + i + 1] & 0xff) << 8) | (src[srcOff + i] & 0xff)));
            ret++;
        }
        return ret;
    }

    private byte linear2alawInner(short pcmVal){
        int mask;
        short seg;
        byte aval;
        if (pcmVal >= 0) {
            mask = 0xD5;
        } else{
            mask = 0x55;
            // Negative input becomes a magnitude reduced by 8, not below 0; for example, -16 becomes 8, -3 becomes 0.
            pcmVal = (short) Math.max(-pcmVal - 8, 0);
        }
        seg = search(pcmVal);
        if (seg >= 8) return (byte) ((0x7F ^ mask) & 0xFF);
        else{
            aval = (byte) (seg << SEG_SHIFT);
            // Segments 0 and 1 both use a shift of 4. For example, 0x1000 falls in segment 5, so
            // its quantization bits are (0x1000 >> 8) & 0xF = 0.
            if (seg < 2) aval |= (pcmVal >> 4) & QUANT_MASK;
            else aval |= (pcmVal >> (seg + 3)) & QUANT_MASK;
            return (byte) ((aval ^ mask) & 0xFF);
        }
    }

    public int decompress8to16(byte[] src, int srcOff, int len, byte[] dest, int destOff, int limit) {
        return alaw2linearOuter(src, srcOff, len, dest, destOff, limit);
    }

    private int alaw2linearOuter(byte[] src, int srcOff, int len, byte[] dest, int destOff, int limit) {
        int ret = 0;
        byte tmp1;
        short tmp;
        for (int i = 0; i < len; i++) {
            tmp = alaw2linearInner(src[srcOff++]);
            tmp1 = (byte) ((tmp & 0x0000ff00) >> 8);
            // Low byte first, matching the little-endian order that compression reads.
            dest[destOff++] = (byte) (tmp & 0x000000ff);
            dest[destOff++] = tmp1;
            ret += 2;
        }
        return ret;
    }

    private short alaw2linearInner(byte a_val){
        short t;
        short seg;
        a_val ^= 0x55;
        t = (short) ((a_val & QUANT_MASK) << 4);
        seg = (short) (((short) a_val & SEG_MASK) >> SEG_SHIFT);
        switch (seg){
            case 0: t += 8; break;
            case 1: t += 0x108; break;
            // Adds half a step to center the value; for example, segment 2 with quantization 0
            // gives 0x108 << 1 = 0x210.
            default: t += 0x108; t <<= seg - 1;
        }
        // After unmasking, a set sign bit means a positive sample.
        return (short) (((a_val & SIGN_BIT) != 0) ? t : -t);
    }

    private byte search(short val) {
        for (byte i = 0; i < SEG_TABLE_SIZE; i++){
            if (val <= seg_end[i]) return i;
        }
        return (byte) SEG_TABLE_SIZE;
    }
}
