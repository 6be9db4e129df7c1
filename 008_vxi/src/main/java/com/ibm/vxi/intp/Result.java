package com.ibm.vxi.intp;

/**
 * Root, default result type for use when the document produces a non-transition
 * result
 */
class Result {
	/**
	 * Preserve the originator's matched node
	 * 
	 * @param pNode
	 *            the VXML Node matching the result
	 * @param pType
	 *            the type of result
	 * @param pData
	 *            the XML data associated with the result
	 */
	public Result(Node pNode, short pType, Object pData) {
		node = pNode;
		type = pType;
		data = pData;
		markname = null;
		marktime = null;
	}

	/**
	 * get the descriptive, publically accessible data comprising the result
	 * 
	 * @return an Object which is the message data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * the type of this result.
	 * 
	 * @return the type.
	 */
	public short getType() {
		return type;
	}

	/**
	 * the <code>Node</code> which initialized this result.
	 * 
	 * @return the Node object
	 */
	public Node getRequestor() {
		return node;
	}

	/**
	 * get the last detected mark time
	 * 
	 * @return the mark timestamp
	 */
	public Long getMarkTime() {
		return marktime;
	}
	
	/**
	 * get the last detected markname
	 * 
	 * @return a String containing the markname
	 */
	public String getMarkName() {
		return markname;
	}
	
	/** 
	 * mark the mark name 
	 * 
	 * @param markname The markname value 
	 */ 
	public void setMarkName(String markname) { 
		this.markname = markname; 
	} 
	
	/** 
	 * mark the mark time 
	 * 
	 * @param markTime The mark timestamp 
	 */ 
	public void setMarkTime(Long markTime) { 
		this.marktime = markTime; 
	} 
 

	Node node = null;

	Object data = null;

	short type = -1;
	
	Long marktime;
	
	String markname;

	/* VXML result classes */

	/**
	 * result code for <disconnect> element.
	 */
	static final short DISCONNECT_RESULT = 1000;
	
	/**
	 * result code for <exit> element, specifies the interpreted document
	 * is completed and is returning a possibly non-null value.
	 */
	static final short EXIT_RESULT = 1001;
	
	/**
	 * result code for <goto> element that finds a destination in the same
	 * document
	 */
	static final short GOTO_RESULT = 1002;
	
	/**
	 * result code for user input.
	 */
	static final short INPUT_RESULT = 1003;

	/**
	 * result code for <object>.
	 */
	static final short OBJECT_RESULT = 1004;
	
	/**
	 * result code for <record> element.
	 */
	static final short RECORD_RESULT = 1005;
	
	/**
	 * result code for <reprompt> element.
	 */
	static final short REPROMPT_RESULT = 1006;

	/**
	 * result code for <transfer> element, i.e. when it fills in or transfers control
	 */
	static final short TRANSFER_RESULT = 1008;
	
	/**
	 * result code for <return> element that terminates a <subdialog>.
	 */
	static final short RETURN_RESULT = 1009; 
	
	/**
	 * result code for <subdialog> element.
	 */
	static final short SUBDIALOG_RESULT = 1010;
	
	// -- utility static instances

	/**
	 * a shared exit result with no node and no data
	 */
	static final Result EXIT = new Result(null, Result.EXIT_RESULT,
			null);

}
