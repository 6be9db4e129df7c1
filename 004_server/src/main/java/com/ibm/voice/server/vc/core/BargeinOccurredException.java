/*
 * Output-stopped exception that also records why bargein happened, as one of the REASON_* codes
 * read through getReasonCode. Only the int constructor sets a specific reason; the message and
 * cause constructors always record REASON_NONE.
 */
package com.ibm.voice.server.vc.core;

/**
 * This exception is thrown when a bargein event occurs in terms of user input.
 * It may be checked by invoking method getReasonCode() for the reason of failure.
 * 
 * @see OutputStoppedException
 */
class BargeinOccurredException extends OutputStoppedException
{
    //
    // Class variables
    //

    /**
     * No TTS is playing.
     */

    static final int REASON_NONE = 0;

    /**
     * TTS is playing, TTS is auto-bargeinable.
     */

    static final int REASON_AUTO_BARGEIN_TTS = 1;

    /**
     * TTS is playing, TTS is bargeinable.
     */

    static final int REASON_BARGEINABLE_TTS = 2;

    /**
     * Audio is playing and prompt is bargeinable.
     */

    static final int REASON_BARGEINABLE_AUDIO = 3;

    //
    // Member variables
    //

    private int reasonCode;

    //
    // Member functions
    //

    /**
     * Construct a new BargeinOccurredException with reasonCode.
     * 
     * @param reasonCode reason of the bargein event.
     */

    public BargeinOccurredException(int reasonCode)
    {
        // The superclass no-argument constructor runs implicitly, so this form passes no message
        // or cause up. The code is stored without a range check.
        this.reasonCode = reasonCode;
    }

    /**
     * Construct a new BargeinOccurredException with detail message.
     *
     * @param message Message to be stored.
     */

    public BargeinOccurredException(String message)
    {
        super(message);
        // Set explicitly, although an int field already starts at 0, which is the value of
        // REASON_NONE.
        reasonCode = REASON_NONE;
    }

    /**
     * Construct a new BargeinOccurredException with detail message and a cause.
     * 
     * @param message Message to be stored.
     * @param cause Cause of the exception.
     */

    public BargeinOccurredException(String message, Throwable cause)
    {
        super(message, cause);
        reasonCode = REASON_NONE;
    }

    /**
     * Construct a new BargeinOccurredException with a cause.
     *
     * @param cause Cause of the exception.
     */

    public BargeinOccurredException(Throwable cause)
    {
        super(cause);
        reasonCode = REASON_NONE;
    }

    /**
     * Get the reason code of BargeinOccurredException.
     * 
     * @return reason code of BargeinOccurredException.
     */

    public int getReasonCode()
    {
        // Returns 0 to 3 for codes built from the constants, or whatever int the reason-code
        // constructor was given.
        return reasonCode;
    }
}
