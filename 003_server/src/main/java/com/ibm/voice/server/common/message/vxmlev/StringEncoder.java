/*
 * Encodes Strings into UTF-8 or UTF-16 bytes through one shared instance. Its charset encoders
 * report unmappable characters as CharacterCodingException, which lets callers such as
 * VXMLEVMessage.setBody fall back from UTF-8 to UTF-16.
 */
package com.ibm.voice.server.common.message.vxmlev;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
   * Singleton utility class for encoding Strings as bytes. The encoding is
   * either UTF-8 or UTF-16.
   */
class StringEncoder {

    private CharsetEncoder encoder8 = createEncoder(UTF8);
    /**
     * This encoder is created on the first UTF-16 request.
     */
    private CharsetEncoder encoder16 = null;

    private static StringEncoder singleton = new StringEncoder();

    /**
     * Creates an instance for encoding Strings.
     */
    static StringEncoder getInstance() {
        return singleton;
    }

    private StringEncoder() {
    }

    public ByteBuffer encodeUTF8(String data)
        throws CharacterCodingException {
        return encode(encoder8, data);
    }

    public ByteBuffer encodeUTF16(String data)
        throws CharacterCodingException {
        if (encoder16 == null) {
            encoder16 = createEncoder(UTF16);
        }
        return encode(encoder16, data);
    }

    private CharsetEncoder createEncoder(String csName) {
        Charset charset = Charset.forName(csName);
        CharsetEncoder encoder = charset.newEncoder();
        return encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    private ByteBuffer encode(CharsetEncoder encoder, String data)
        throws CharacterCodingException {
        // The buffer is sized to the string and flipped, so the encoder reads from position 0 to
        // the end.
        CharBuffer buffer = CharBuffer.allocate(data.length());
        buffer.put(data).flip();
        // Each encoder is locked on its own because CharsetEncoder keeps state between calls and
        // the singleton shares it across callers.
        synchronized (encoder) {
            return encoder.encode(buffer);
        }
    }

    public static final String UTF8 = "UTF-8";
    public static final String UTF16 = "UTF-16";
}
