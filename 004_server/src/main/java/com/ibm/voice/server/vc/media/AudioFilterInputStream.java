package com.ibm.voice.server.vc.media;

import java.io.FilterInputStream;
import java.io.InputStream;

public class AudioFilterInputStream extends FilterInputStream {
   /**
	* Constructor
	*
	*@param inputStream    The InputStream to filter.
	*@param mediaType      The media type of the InputStream.
	*/
    protected AudioFilterInputStream(InputStream inputStream, String mediaType){
        super(inputStream);
    }
}
