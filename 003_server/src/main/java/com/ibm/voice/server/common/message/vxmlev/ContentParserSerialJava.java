package com.ibm.voice.server.common.message.vxmlev;

import com.ibm.voice.server.common.message.Message;
import com.ibm.voice.server.common.message.ParseException;

import java.util.StringTokenizer;

/**
   * Implementation of {@link ContentParser} for serializable Java object bodies.
   * Messages must include a "content-encoding" header such that we know how to
   * decode the body.
   */
class ContentParserSerialJava extends ContentParser {

    Object parse(
        Message message,
        String mediaType,
        StringTokenizer mediaTypeParms)
        throws ParseException {
        String contentEncoding =
            message.getHeader(Constants.HEADER_CONTENT_ENCODING);
        try {
            return ObjectDecoder.decode(message.getBody(), contentEncoding);
        }
        catch (Exception e) {
            // catches IOException, UnsupportedEncodingException and ClassNotFoundException
            throw new ParseException(e);
        }
    }
    }
