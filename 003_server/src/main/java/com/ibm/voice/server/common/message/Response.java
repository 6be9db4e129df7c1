package com.ibm.voice.server.common.message;

public interface Response extends Message {

    /**
       * Returns the status Code of this <code>Response</code> object.
       *
       * @return int The status code of this <code>Response</code> object
       */
      public int getStatusCode();

      /**
       * Sets the status code of this <code>Response</code> object with
       * the given value.
       *
       * @param statusCode the status code
       */
      public void setStatusCode(int statusCode);

      /**
       * Returns the state of this <code>Response</code> object.
       *
       * @return int The state of this <code>Response</code> object
       */
      public int getRequestState();

      /**
       * Sets the state of this <code>Response</code> object with the given
       * value.
       *
       * @param requestState the state of the request
       */
      public void setRequestState(int requestState);

}
