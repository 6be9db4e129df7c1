package com.ibm.voice.server.common.message;

public interface Request extends Message {

    /**
       * Returns the methodId of this <code>Request</code> object.
       *
       * @return int The method of this <code>Request</code> object
       */
      public int getMethod();

      /**
       * Sets the method ID of this <code>Request</code> object with the given
       * value.
       *
       * @param methodId The method
       */
      public void setMethod(int methodId);

}
