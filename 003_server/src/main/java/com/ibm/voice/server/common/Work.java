/*
 * Marks Runnable tasks that a WorkManager accepts for scheduling.
 */
package com.ibm.voice.server.common;

public interface Work extends Runnable
{
}
