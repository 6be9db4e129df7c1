package com.ibm.voice.server.common.message;

public interface Event extends Message {

    //Resource Types

    /**
     * Event Recognizer Resource.
     */
    public static final int RECOGNIZER = 0;

    /**
     * Event Synthesizer Resource.
     */
    public static final int SYNTHESIZER = 1;

    /**
       * Returns the event of this <code>Event</code> object.
       *
       * @return int The event of this <code>Event</code> object
       */
      public int getEvent();

      /**
       * Sets the event of this <code>Event</code> object with the given
       * value.
       *
       * @param evt the event code
       */
      public void setEvent(int evt);

      /**
       * Returns the state of this <code>Event</code> object.
       *
       * @return int The state of this <code>Event</code> object
       */
      public int getRequestState();

      /**
       * Sets the state of this <code>Event</code> object with the given
       * value.
       *
       * @param state the state
       */
      public void setRequestState(int state);

      /**
       * Gets the resource type associated with this <code>Event</code> object.
       *
       * @return the resource type (SYNTHESIZER or RECOGNIZER)
       */
      public int getResourceType();
}
