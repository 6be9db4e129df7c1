/*
 * Decodes a text/plain body into a String using the charset parameter of the content-type, or
 * ISO-8859-1 when none is given.
 */
package com.ibm.voice.server.common.message.vxmlev;

import com.ibm.voice.server.common.message.Message;
import com.ibm.voice.server.common.message.ParseException;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
   * Implementation of {@link ContentParser} for "text/plain" bodies.
   */
final class ContentParserPlainText extends ContentParser {

    Object parse(
        Message message,
        String mediaType,
        StringTokenizer mediaTypeParms)
        throws ParseException {
        byte[] body = message.getBody();
        String charset = "ISO-8859-1"; // default
        while (mediaTypeParms.hasMoreTokens()) {
            String token = mediaTypeParms.nextToken();
            // The first token that starts with charset wins, so "charset=UTF-8" gives UTF-8.
            if (token.startsWith("charset")) {
                int index = token.indexOf('=');
                charset = token.substring(index + 1).trim();
                break;
            }
        }
        try {
            // An unknown charset name surfaces as a ParseException.
            return new String(body, charset);
        }
        catch (UnsupportedEncodingException e) {
            throw new ParseException(e);
        }
    }

}
