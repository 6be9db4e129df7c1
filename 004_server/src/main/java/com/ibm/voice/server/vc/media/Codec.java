/*
 * Defines a codec contract that encodes or decodes count bytes from one array offset into another
 * and reports a payload type.
 */
package com.ibm.voice.server.vc.media;

public interface Codec {
    
    static final public String G711 = "G711Codec";

    public abstract void encode(byte[] src, int src_offset, byte[] dest, int dest_offset, int count);

    public abstract void decode(byte[] src, int src_offset, byte[] dest, int dest_offset, int count);

    public abstract int getPayloadType();

}
