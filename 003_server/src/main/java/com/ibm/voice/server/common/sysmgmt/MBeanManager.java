/*
 * Manages process-wide JMX setup through static state. init obtains the WebSphere MBean factory
 * and its MBean server, then registers and starts the JMX HTTP adaptor. destroy only traces entry
 * and exit. init must run before initHTTP, because initHTTP uses the server that init stores.
 */
package com.ibm.voice.server.common.sysmgmt;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.MBeanFactory;
import com.tivoli.jmx.http_pa.Listener;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * MBean Manager
 */
public class MBeanManager
{
    /** Canonical Name used in RAS messages.*/
    private static final String CN = "MBeanManager";
    /** RAS */
    private static final ILogger log = RAS.logger;
    private static final ITracer trc = RAS.tracer;

    /**
     * Both stay null until init runs.
     */
    private static MBeanFactory mbFactory = null;
    private static MBeanServer mbServer = null;

    /**
     * The part before the colon is empty, and in JMX an empty domain means the MBean server's
     * default domain.
     */
    private static String ONAME_HTTP = ":type=HTTP_Adaptor";
    
    /**
     * Initialise the MBean Manager up
     */
    public static void init()
    {
        final String MN = "init";
        trc.entry(null, CN, MN);
        
        mbFactory = AdminServiceFactory.getMBeanFactory();
        mbServer = mbFactory.getMBeanServer();
        
        // This must come after the assignments above, because initHTTP dereferences mbServer.
        initHTTP();
        
        trc.exit(null, CN, MN);        
    }

    /**
     * Called when the process is about to stop.
     */
    public static void destroy()
    {
        final String MN = "destroy";
        trc.entry(null, CN, MN);
        
        // There is no teardown here, so the adaptor registered by init stays registered.
        trc.exit(null, CN, MN);        
    }

    /**
     * Register and start the JMX HTTP adaptor unless it is already registered.
     */
    private static void initHTTP()
    {
        final String MN = "initHTTP";
        trc.entry(null, CN, MN);
        
        try
        {
            ObjectName oname = new ObjectName(ONAME_HTTP);
            // This check lets init run more than once without a second registration, which would
            // otherwise throw and be logged.
            if (!mbServer.isRegistered(oname))
            {
                mbServer.registerMBean(new Listener(), oname);
                // Null params and signature invoke the no-argument startListener operation on the
                // newly registered adaptor.
                mbServer.invoke(oname, "startListener", null, null);
                if(trc.isLevel3())
                {
                    trc.trace(null, 16L, CN, MN, "started JMX HTTP PA.");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, whether a bad name, registration or start, is logged and swallowed, so
            // init still returns normally.
            log.exception(null, 4L, CN, MN, e);
        }
        trc.exit(null, CN, MN);                
    }
}
