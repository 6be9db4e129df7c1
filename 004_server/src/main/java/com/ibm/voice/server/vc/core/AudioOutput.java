/*
 * An Output entry for one audio prompt. It keeps the URI for logging and events, while the audio
 * stream itself goes to the Output superclass. It never merges with other outputs, and render
 * hands back the stored data. Completion is reported to an AudListener as an AudEvent whose source
 * is a shared, do-nothing Service.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.aud.AudEvent;
import com.ibm.vxi.srvc.aud.AudListener;

import java.io.InputStream;
import java.util.EventListener;
import java.util.Locale;

/**
 * AudioOutput
 *
 */
final class AudioOutput extends Output
{

	String  uri;

	AudioOutput(String uri, InputStream audioIS, short bargeintype, EventListener listener)
	{

		// Passes a fixed type of 16, the caller's bargein type and listener, null, and the audio
		// stream to Output.
		super((short) 16, bargeintype, listener, null, audioIS);

		this.uri = uri;
	}

	/**
	 *@param o The Output object to compare.
	 *@return boolean True, if the objects can be joined False, otherwise.
	 */
	boolean isComparable(Output o)
	{
		// Always false, so no other output is joined to an audio output, and join is left empty.
		boolean comparable = false;

		return comparable;
	}

	protected void join(Output o)
	{
	}

    /**
     * Render an audio Output.
     *@return The audio data of this Output.
     */
    Object render()
    {
    	return data;
	}

	void notifyEventListener(String markerName, Long markerTime)
	{
	    	AudEvent ae = new AudEvent(dummyService, 2, uri, null);
		// The listener given at construction must be an AudListener, or this cast throws
		// ClassCastException. The marker arguments are not used.
		AudListener al = (AudListener)listener;

		al.audioEvent(ae);
	}

    /**
     *@return String A string representing this AudioOutput.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(128);

        sb.append("[Output ");
        sb.append("(type=").append(getType()).append(") ");
        sb.append("(bargeintype=").append(getBargeinType()).append(") ");
        sb.append("(isBargeinable=").append(isBargeinable()).append(") ");
        // Shows uri under the data label, not the stream.
        sb.append("(data=").append(uri).append(") ");
        sb.append("(id=").append(id).append(") ");
        if (joined != null)
        {
            sb.append("(joined=");
            for (int i=0; i<joined.length; i++)
                sb.append(joined[i]);
            sb.append(") ");
        }

        sb.append("]\n");

        return sb.toString();
    }

	// Placeholder service used as the source of the audio events.
	static final Service dummyService = new Service()
	{
        // Every method either does nothing or returns null. One instance is shared by all
        // AudioOutput objects as the event source.
        public void setProperty(String name, String value) throws ServiceException, IllegalArgumentException {}
        public String getProperty(String name) {return null;}
        public Locale getLocale() { return null; }
        public void interrupt(boolean immediate) throws ServiceStateError {}
	};
}
