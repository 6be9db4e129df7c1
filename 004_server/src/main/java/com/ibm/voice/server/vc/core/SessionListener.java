/*
 * Callback that receives an event Message, registered with a Session per component.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.message.Message;

public interface SessionListener {
	void handleEvent(Message event);
}
