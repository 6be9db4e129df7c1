package com.ibm.voice.server.vc.media;

import java.io.OutputStream;

public class G711ulawAudioFilterOutputStream extends G711OutputStream {
	/**
	* Constructor
	*
	*@param outputStream    The OutputStream to filter.
	*@param mediaType      The media type of the OutputStream.
	*/
    public G711ulawAudioFilterOutputStream(OutputStream outputStream, String mediaType) {
        super(outputStream, mediaType, 7);
    }
}
