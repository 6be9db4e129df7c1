package com.ibm.voice.server.vc.core;

import java.util.EventListener;

/**
 * Listens for the turn or leg of turn to be rendered
 */
interface OutputListener extends EventListener
{
	void outputSelected(Output output);

	void outputQueued(Output output);

	void outputCompleted(Output output);
}
