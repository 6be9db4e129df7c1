package com.ibm.voice.server.common.message.vxmlev;

import com.ibm.voice.server.common.message.Message;
import com.ibm.voice.server.common.message.ParseException;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *
 * Abstract class for defining content processors that will handle
 * defining the body of a VXMLEVMessage request/response.
 *
 */
abstract class ContentParser {

    static private HashMap parsers = null;

    static {
        parsers = new HashMap();
        parsers.put(Constants.MEDIA_TEXT, new ContentParserPlainText());
        parsers.put(Constants.MEDIA_JAVA, new ContentParserSerialJava());
    }

    /**
     * Returns the ContentParser for the specified media type.
     * @param mediaType
     * @return a ContentParser from the {@code ContentParser} factory
     * @throws ParseException if no {@code ContentParser} exists for the specified mediaType
     */
    static ContentParser getContentParser(String mediaType)
                    throws ParseException {
        ContentParser cp = (ContentParser)parsers.get(mediaType);
        if (cp == null) {
            throw new ParseException(
                "No ContentParser registered for " + mediaType);
        }
        return cp;
    }

    /**
     * Defines the standard API for parsing body content.
     * @param message
     * @param mediaType
     * @param mediaTypeParms
     * @return object that has been parsed
     * @throws ParseException
     */
    abstract Object parse(
        Message message,
        String mediaType,
        StringTokenizer mediaTypeParms)
        throws ParseException;

}
