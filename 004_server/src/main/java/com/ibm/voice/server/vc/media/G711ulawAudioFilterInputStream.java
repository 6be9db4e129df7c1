package com.ibm.voice.server.vc.media;

import java.io.InputStream;

public final class G711ulawAudioFilterInputStream extends G711InputStream {
    /**
	* Constructor
	*
	*@param inputStream    The InputStream to filter.
	*@param mediaType      The media type of the InputStream.
	*/
    public G711ulawAudioFilterInputStream(InputStream inputStream, String mediaType) {
        super(inputStream, mediaType, 7);
    }
}
