/*
 * Maps a payload type number to a shared codec that converts between 16-bit sample bytes and 8-bit
 * encoded bytes. Each type has one static instance, created when the class loads.
 */
package com.ibm.voice.server.media.codec;

public abstract class Codec {

    public static final int G711ULAW = 0;
    public static final int G711ALAW = 8;
    public static final int[] PAYLOAD_TYPES = {G711ULAW, G711ALAW};

    private static final Codec g711ulaw = new G711ulawCodec();
    private static final Codec g711alaw = new G711alawCodec();

    public abstract int compress16to8(byte[] src, int srcOff, int len, byte[] dest, int destOff, int limit);
    public abstract int decompress8to16(byte[] src, int srcOff, int len, byte[] dest, int destOff, int limit);

    /**
     * Returns the same instance on every call for types 0 and 8, and null for any other type.
     */
    public static Codec getCodec(int payloadType) {
        switch (payloadType) {
            case G711ULAW:
                return g711ulaw;
            case G711ALAW:
                return g711alaw;
        }
        return null;
    }
}
