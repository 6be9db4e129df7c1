/*
 * Fields in an interface are implicitly static and final, so this tracer and logger are created
 * once and shared by every class that reads RAS.tracer or RAS.logger.
 */
package com.ibm.voice.server.common.sysmgmt;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogConstants;
import com.ibm.voice.server.common.log.LogFactory;

public interface RAS extends LogConstants
{
	  /** Error Tracing Component Name */
	  String COMPONENT = "IBM WebSphere Voice wvxAdmin";

    /** Subcomponent Trace */
    ITracer tracer = LogFactory.createTracer("IBM WebSphere Voice", COMPONENT);
    /** Subcomponent log */
    ILogger logger = LogFactory.createLogger("IBM WebSphere Voice", COMPONENT, "wvxAdmin");
}
