/*
 * Empty interface that only inherits ConfigConstants; Settings implements it to reach those
 * constants.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.config.ConfigConstants;

public interface SettingsConstants 
extends ConfigConstants {
}
