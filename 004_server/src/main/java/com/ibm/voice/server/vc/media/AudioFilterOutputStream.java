package com.ibm.voice.server.vc.media;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class AudioFilterOutputStream extends FilterOutputStream {
    /**
	* Constructor
	*
	*@param outputStream    The OutputStream to filter.
	*@param mediaType      The media type of the OutputStream.
	*/
    protected AudioFilterOutputStream(OutputStream outputStream, String mediaType){
        super(outputStream);
    }
}
