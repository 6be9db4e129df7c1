package com.ibm.vxi.dom;

/**
 * A DOM Exception implementation.
 * 
 */
public final class DOMException extends Exception
{
    /** If index is négative or larger than the allowed value */
	public static final int INDEX_SIZE_ERR            = 1;
    /**
     * Raised when it would return more characters than fit in a 
     * DOMString variable on the implementation platform.
     */
	public static final int DOMSTRING_SIZE_ERR        = 2;
	public static final int NO_MODIFICATION_ALLOWED_ERR = 7;
	public static final int NOT_FOUND_ERR             = 8;
	public static final int NOT_SUPPORTED_ERR         = 9;
	public static final int INVALID_STATE_ERR         = 11;

	/**
	 * DOM exception code.
	 */
	public int code;

	/**
	 * Construct a DOMException object.
	 * 
	 * @param code The DOM exception code
	 */
	public DOMException(int code)
	{
		super();
		this.code = code;
	}

}
