package com.ibm.voice.server.vc.media;

import com.ibm.voice.server.mc.impl.RTCsleep;
import com.ibm.vxi.utils.BlockingQueue;

import java.io.InterruptedIOException;

/**
 * Engine to handle transmission of VoIP media packets.
 * Runs as its own thread and is responsible for managing and maintaining
 * the evenly paced transfer of data packets from the channels
 * of the producers.
 */
public final class RealTimeMediaEngine
	implements Runnable {

	private RealTimeMediaEngine() {
	  final String methodName = "<RealTimeMediaEngine>";
	  Media.TRACER.entry(null,className,methodName);
	  MEDIA_CHNLS = new MediaProducer[MAX_MEDIA_CHANNELS];
	  for (int i = 0; i < MEDIA_CHNLS.length; i++ )
		MEDIA_CHNLS[i] = UNASSIGNED_CHANNEL;
	  msgQ = new BlockingQueue(MAX_MEDIA_CHANNELS);
	  Thread rtmeThread = new Thread(this, "RealTimeMediaEngine");
	  rtmeThread.setPriority(Thread.MAX_PRIORITY);
	  rtmeThread.setDaemon(true);				
	  rtmeThread.start();
	  Media.TRACER.exit(null,className,methodName,this);
	}
	
	/**
	 * Accessor to get an instance of the RTME.
	 *
	 */
	public static final RealTimeMediaEngine getInstance() {
		if (rtme == null) {
			Class c = rtmeClass;
			if (c == null) {
				try {
				c = Class.forName("com.ibm.voice.server.vc.media.RealTimeMediaEngine");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				rtmeClass = c;
			}
			synchronized(c) {
			if (rtme == null)
				rtme = new RealTimeMediaEngine();
			}
		}
		return rtme;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("[RealTimeMediaEngine (");
		sb.append("MEDIAPACERATE").append(MEDIA_PACE_RATE).append(") ]");
		return sb.toString();
	}

  /**
   * Register a media producer with the RealTimeMediaEngine.
   * If there is an open slot, we return an integer that indicates the slot,
   * this integer is actually used by the producer to notify the engine that
   * there is media available to be written.  This method will fail if all
   * the available slots are taken.
   *
   */	
	public Integer registerMediaProducer(String sid, MediaProducer aMediaProducer) {
	   int slotID = -1;
		   final String methodName="registerMediaProducer";
		   Media.TRACER.entry(sid,className,methodName);
		   synchronized(MEDIA_CHNLS) {	   
			 for (int i = 0; i < MEDIA_CHNLS.length; i++) {
			   if (MEDIA_CHNLS[i] == UNASSIGNED_CHANNEL) {
				  MEDIA_CHNLS[i] = aMediaProducer;
				  slotID = i;
				  break;
			   }
			 }
			 if (slotID == -1)
				throw new ArrayStoreException("RealTimeMediaEngine::channel slots are full");
		  }
		  Media.TRACER.exit(sid,className,methodName);
		  return new Integer(slotID);
	}

  /**
	   * unregister a particular channel so that it can be used by another producer
	   *
	   */	
	public void unregisterMediaProducer(String sid, Integer registrationID) {
	  final String methodName="unregisterMediaProducer";
	  Media.TRACER.entry(sid,className,methodName);
	  synchronized(MEDIA_CHNLS) {	   
		MEDIA_CHNLS[registrationID.intValue()] = UNASSIGNED_CHANNEL;
	  }
	  Media.TRACER.exit(sid,className,methodName);
	}
	
	/**
	 * Internal run method, waits on queue of registered channels and writes to them as
	 * data becomes available.  This method runs as a daemon thread started by the
	 * constructor and sends media once notifyMediaReady has been invoked.
	 *  
	 */
	public void run() {
	
    int mediaPacketsRemain = 0;
    Object msg = null;
    final String methodName = "run";
    Media.TRACER.entry(null,className,methodName);
 
    try {
	 while ((msg = msgQ.firstElement()) != MEDIA_ENGINE_SHUTDOWN) {
		Media.TRACER.trace(null,16L,className,methodName,"media ready:",msg);
		do {
			mediaPacketsRemain=0;
			long mediaFlowStartTime = RTCsleep.timeStampMillis(); 
			for (int i = 0; i < MEDIA_CHNLS.length; i++) {
				mediaPacketsRemain += MEDIA_CHNLS[i].send();
			}
			long mediaFlowEndTime = RTCsleep.timeStampMillis();
			_sleep( mediaFlowEndTime - mediaFlowStartTime );
		} while (mediaPacketsRemain > 0);
		Media.TRACER.trace(null,16L,className,methodName,"no media available:");
	 }
	} catch (InterruptedIOException ignore) {
	   // interrupted IO 
		Media.LOGGER.exception(null,4L,className,methodName,ignore);
	} catch (InterruptedException ignore) {
	   // interrupted queuing
		Media.LOGGER.exception(null,4L,className,methodName,ignore);
	} finally {
	  msgQ.clear();
	  msgQ = null;
	  for (int i = 0; i < MEDIA_CHNLS.length; i++ )
		MEDIA_CHNLS[i] = UNASSIGNED_CHANNEL;
	  rtme = null;
	}
    Media.TRACER.exit(null,className,methodName);
 }
  
  /**
   *
   * Normal shutdown for the RealTimeMediaEngine
   */
  public final static void shutdown() {
		final String methodName="shutdown";
		Media.TRACER.entry(null,className,methodName);
		
		Class c = rtmeClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.voice.server.vc.media.RealTimeMediaEngine");	
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			rtmeClass = c;
		}
		synchronized(c) {
			RealTimeMediaEngine engine = rtme;
			BlockingQueue q = (engine != null) ? engine.msgQ : null;
			if (q != null)
			  q.addElementToFront(MEDIA_ENGINE_SHUTDOWN);
		}
		Media.TRACER.exit(null,className,methodName);
  }
  
		
		

   /**
   * Callback from a media producer.  Basically 
   * used to notify the engine that there is at least
   * one valid media packet to be written to one of the channels.
   */  
   public void notifyMediaReady(Integer regID) {
	  if (msgQ != null)
		msgQ.addElement(regID);
	  else
		throw new IllegalStateException("RealTimeMediaEngine has shutdown");
   }

   /*
    * private method for managing the pacing of the media stream transfer.
    * the method tries to regulate the pace of the media stream by trying to
    * to sleep the same amount of time between bursts.  This is done to emulate
    * media flow.
    */
    private void _sleep(long elapsed) throws InterruptedException {
	 long sleepFor =  Math.min(MEDIA_PACE_RATE,MEDIA_PACE_RATE - elapsed);
	 if ( sleepFor > 0 )	
		RTCsleep.sleep( sleepFor );
    }
	
   	public static long MEDIA_PACE_RATE = 19;

	private MediaProducer MEDIA_CHNLS[];
	private BlockingQueue msgQ = null;
	private final static Integer MEDIA_ENGINE_SHUTDOWN =  new Integer(-1);
   	private static final String className = "RealTimeMediaEngine";
   	private static volatile RealTimeMediaEngine rtme = null;
   	private static final int MAX_MEDIA_CHANNELS = 1024;
	private static final MediaProducer UNASSIGNED_CHANNEL = new MediaProducer() {
		public final int send() {
			return 0;
		}
	};

	static Class rtmeClass;
}
