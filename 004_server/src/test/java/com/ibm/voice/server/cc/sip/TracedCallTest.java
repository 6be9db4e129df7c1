package com.ibm.voice.server.cc.sip;

import org.junit.BeforeClass;

/** The calls of CallControlSIPletTest with the server's tracing on, as -Dtrace.level=ffff turns it on. */
public class TracedCallTest extends CallControlSIPletTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty("trace.level", "ffff");
    CallControlSIPletTest.start();
  }
}
