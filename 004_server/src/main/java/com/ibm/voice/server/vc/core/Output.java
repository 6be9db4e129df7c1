/*
 * Base type for a queued prompt that holds the listener, locale, payload and id. It packs barge-in
 * type, media type and completion state into one int. Subclasses render the payload and decide
 * which outputs may be merged, and merged outputs are kept in the joined array. create picks the
 * text or SSML subclass from the string's markup.
 */
package com.ibm.voice.server.vc.core;

import java.util.EventListener;
import java.util.Locale;

/**
 * The basic Output representation.
 * Classes specific to types of Outputs will extend this class.
 */
abstract class Output
{
	/** default - no barge-in allowed		**/
	static final short BARGEIN_NONE = 0;
	/** hotword						**/
	static final short BARGEIN_HOTWORD = 1;
	/** grammar based speech only		**/
	static final short BARGEIN_SPEECH = 2;
	/** valid in context					**/
	static final short BARGEIN_OTHER = 4;

	/** audio						**/
	static final short TYPE_AUDIO = 8<<1;
	/** free	text				**/
	static final short TYPE_TEXT = 16<<1;
	/** ssml							**/
	static final short TYPE_SSML = 32<<1;

	/** completion state indicator			**/
	static final short STATE_COMPLETE = 8<<9;
	/** completion state indicator			**/
	static final short STATE_INCOMPLETE = 0;

	/** newline		**/
	static final char NL = '\n';

	/** bit masks of the attribute groups				**/
	static final int MASK_BARGEIN = 0xf;
	static final int MASK_TYPE = 0xf0;
	static final int MASK_STATE = 0xf000;

	/** event data / interface handle					  	 **/
	protected EventListener listener;
	/**
	 * Barge-in sits in the low nibble, type in 0xf0 and state in 0xf000. SSML with speech barge-in
	 * is 64|2 = 66; 66&0xf0 gives 64 and 66&0xf gives 2. setComplete ORs in 4096 (0x1000).
	 */
	protected int attributes;
	protected Output[] joined;
	/** locale of resource / event data / interface handle 		 **/
	protected Locale locale;
	/** data property to be represented					  **/
	protected Object data;
	/** property id							 **/
	protected long id;

	protected Output(short type,short bargeinType,EventListener el,Locale l,Object data)
	{
		listener = el;
		locale = l;
		this.data = data;
		joined = null;
		// The id stays -1 until the controller stamps one per turn.
		id = -1L;
		attributes = bargeinType | type;
	}

	abstract Object render();
	abstract boolean isComparable(Output o);
	abstract void notifyEventListener(String message,Long duration);

	short getBargeinType()
	{
		return (short)(attributes & MASK_BARGEIN);
	}

	boolean isBargeinable()
	{
		return getBargeinType() != BARGEIN_NONE;
	}

	short getType()
	{
		return (short)(attributes & MASK_TYPE);
	}

	void setID(long id)
	{
		this.id = id;
	}

	long getID()
	{
		return id;
	}

	Locale getLocale()
	{
		return locale;
	}

	void setComplete()
	{
		attributes |= STATE_COMPLETE;
	}

	boolean isComplete()
	{
		return (attributes & MASK_STATE) == STATE_COMPLETE;
	}

	/**
	 * Grows the array by one on each call by copying it, so merged outputs stay in the order they
	 * were joined.
	 */
	protected void join(Output o)
	{
		if (joined == null)
		{
			joined = new Output[] { o };
		}
		else
		{
			Output[] tmp = new Output[joined.length + 1];
			System.arraycopy(joined,0,tmp,0,joined.length);
			joined = null;
			joined = tmp;
			joined[joined.length - 1] = o;
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append("[Output ");
		sb.append("(type=").append(getType()).append(") ");
		sb.append("(bargeintype=").append(getBargeinType()).append(") ");
		sb.append("(isBargeinable=").append(isBargeinable()).append(") ");
		sb.append("(data=").append(data).append(") ");
		sb.append("(id=").append(id).append(") ");
		if (joined != null)
		{
			sb.append("(joined=");
			for (int i = 0 ; i < joined.length ; i++)
				sb.append(joined[i]);
			sb.append(") ");
		}
		sb.append("]").append(NL);
		return sb.toString();
	}

	/**
	 * Only text or SSML outputs are built here; audio outputs are constructed directly with
	 * AudioOutput.
	 */
	static final Output create(Locale locale,String outputData,short bargeintype,EventListener el)
	{
		Output output = null;
		switch(introspectOutputType(outputData))
		{
			case TYPE_TEXT:
				output = new TextOutput(locale,outputData,bargeintype,el);
				break;
			case TYPE_SSML:
				output = new SSMLOutput(locale,outputData,bargeintype,el);
			default:
				break;
		}
		return output;
	}

	private static final short introspectOutputType(String output)
	{
		short itype = TYPE_TEXT;
		// Any "/>" or "</" after the first character marks SSML. "<speak>hi</speak>" has "</" at
		// index 9 and is SSML, while "hello" stays text.
		if (output.indexOf("/>") > 0 || output.indexOf("</") > 0)
			itype = TYPE_SSML;
		return itype;
	}
}
