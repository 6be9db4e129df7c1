package com.ibm.voice.server.vc.media;

import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Records an incoming RTP audio stream into files of a given media format.
 * Each recording is associated with a URI through which the recorded audio
 * can be accessed later. <p>
 *  
 * Usage of RTPRecorder is as follows: <ol>
 * <li> <code>setCodec()</code> creates the media URI
 *  <code>rtp://[IP]:[PORT]?codec=[CODEC]&amp;dtmf=[DTMF]</code>, where IP is
 *  the address of the local host and PORT is the port on which RTPRecorder is 
 *  listening for RTP.</li>
 *
 * <li> The recorder needs to be initialized with details on the recording.
 * The information specified is:<ul><li><code>uri</code> the name of the recording</li>
 * <li><code>mediaFormatType</code> the type of media (e.g. audio/wav)</li>
 * <li><code>listener</code> the audio listener</li>
 * <li><code>maxtime</code> the maximum length of the recording</li>
 * <li><code>beep</code> true if a beep tone should tell
 * the caller that the recording has started. </li>
 * <li><code>finalsilence</code> The length of silence in milli seconds after speech 
 * after which the recorder terminates the recording. </li>
 * </ul>  
 *
 * This information is passed in with a call to <code>setRecordingInfo()</code>,
 * which makes the recorder ready.
 * </li>
 * <li>Then a call to <code>start()</code> will start recording from the incoming RTP.</li>
 *
 * <li>A call to <code>stop()</code>, final silence after speech, a no-input timeout
 * or a DTMF key (if enabled) terminates the recording, and the
 * {@link RTPRecorderListener} is called back. </li>
 *
 * </ol>  
 */
public final class RTPRecorder implements RTPConstants, Runnable {

	public final static short STATE_STOPPED=0;  // idle
	public final static short STATE_READY=1;    // recording info set
	public final static short STATE_RECORDING=2;// receiving media

	/**
	 * Instantiates a new recorder and allocates a UDP socket for the media input.
	 * A new recorder thread is started for processing the RTP input and recording
	 * this media.
	 */
	public RTPRecorder(String sid) {
          this(sid, RTPSocketFactory.getRTPSocket());
	}
	
	public RTPRecorder(String sid, final DatagramSocket rtpSocket) {
     	this.sid = sid;
           	 	
     	this.rtpSocket = rtpSocket; 

     		// Protocol states
		iExpectedSeqNum = 0;
		iLastDTMFEventTimeStamp = 0;
		rtpReceivingPort = -1;
		
		listener = null;
		// Keep the thread running
		running = true;
		     
		recordDB = null;
	 	mediaFormat = -1;
	 	maxtime = -1;
     	finalsilence = -1;
	 	recording = null;
	 	recordings = new HashMap(1);
	 	beep = false;
	 	audListener = null;
	 	isDTMFterm = false;
	 	state = STATE_STOPPED;
	 	stateLock = new Object();
		
		recordingStream = null;
		gotSpeech = false;
		lastSilence = 0;
		
		Thread t = new Thread(this);
		t.setName(new StringBuffer("RTPRecorder")
			.append(": sid=").append(sid)
			.append(": port=").append(rtpSocket.getLocalPort())
			.toString());
		t.start();
	}
	
	public void tearDown() {
		final String methodName = "tearDown";
		Media.TRACER.entry(sid,className,methodName);
		running = false; 
		this.stop();
		
		synchronized(stateLock) {
			stateLock.notify();
		}
		
		sid = null;   
		listener = null;
		recordDB = null;
		recording = null;
		
		if (!Boolean.getBoolean("com.ibm.voice.server.vc.saveRecordings") && (recordings.size() > 0)) {
		    for(Iterator i = recordings.values().iterator(); i.hasNext();) {
		         ((File)i.next()).delete();
		    }
       }
		recordings.clear();
		recordings = null;
		
		audListener = null;
		mediaInputURI = null;
		vxmluri = null;
		stateLock = null;
		Media.TRACER.exit(sid,className,methodName);
	}
	
   public void stop() {
        final String methodName = "stop";
        Media.TRACER.entry(sid,className,methodName);
        if (state == STATE_RECORDING) state = STATE_STOPPED;
        Media.TRACER.exit(sid,className,methodName); 
   }
	   
   public void start() {
        final String methodName = "start";
        Media.TRACER.entry(sid,className,methodName);
        if (state == STATE_READY) {
          synchronized (stateLock) {
                state = STATE_RECORDING;
                stateLock.notify();
           }
        }	
       Media.TRACER.exit(sid,className,methodName);
   }
		
	/**
	 * Receive incoming RTP packets and process them until we're done.
	 */
	public void run() {
		DatagramPacket rtpPKT = new DatagramPacket(new byte[172],172);
		final String methodName = "run";
		Media.TRACER.entry(sid,className,methodName);
		while(running) {
			try {
				synchronized (stateLock) {
				   while (running && state != STATE_RECORDING) {
				      stateLock.wait();
				   }
				}
				
				if (running) {
                   	Media.TRACER.trace(sid,16L,className,methodName,"Start Recording URI:", recording);                  	
				    final FileOutputStream recStream = new FileOutputStream(recording);
				    recordingStream = Media.filterAudio(new BufferedOutputStream(recStream),codec,mediaFormat);
				    rtpSocket.setSoTimeout(noInputTimeout);
				    lastSilence = 0;
				    gotSpeech = false;
	
				    listener.recorderStarted();
				        // main loop till state != RECORDING
				    while (state == STATE_RECORDING) {
                                        rtpSocket.receive(rtpPKT);
					processRTPPacket(rtpPKT);
				    } 				    
				    recordingStream.flush();				    
				    recordingStream.close(); recordingStream = null;
                   	Media.TRACER.trace(sid,16L,className,methodName,"Stop Recording URI:", recording);				    
				    recording = Media.addWavHeader(recording,mediaFormat);
				    listener.recorderStopped(recording.length());
				} else {
				    break;
				}
			} catch (SocketTimeoutException ste) {
			    state = STATE_STOPPED;
			    if (gotSpeech) {
			        try {
			            recordingStream.flush();
			            recordingStream.close(); recordingStream = null;
			            recording = Media.addWavHeader(recording,mediaFormat);
			            listener.recorderStopped(recording.length());
			        } catch (IOException ioe) {
			            Media.LOGGER.exception(sid, 4L, className, methodName, ioe);
			            listener.recorderStopped(0);
			        }
			    } else {
			        listener.noinput(noInputTimeout);
			        listener.recorderStopped(0);
			    }
			    Media.LOGGER.exception(sid, 4L, className, methodName, ste);
			} catch (IOException e) {
                if (running) { 
                   Media.LOGGER.exception(sid, 4L, className, methodName, e);
                   state = STATE_STOPPED;
                   listener.recorderStopped(0);
                }
			} catch (InterruptedException ie) {				
			} finally { 
				 if (recordingStream != null) {
				     try { recordingStream.close(); } catch (IOException ioe) {}
				     recordingStream = null;
				 }
			}
		}
		rtpPKT = null;
		Media.TRACER.exit(sid,className,methodName);
	}
		
	public DatagramSocket getRTPSocket() {
		return rtpSocket;
	}

	/**
	 * Get <code>beep</code>.  
	 * Will be true if the recorder should generate a beep to tell the caller that recording has
	 * started.
	 * @return the <code>beep</code>
	 */
	public boolean doABeep() {
		return beep;
	}
	
	/**
	 * Get <code>maxtime</code>.   
	 * @return the maximum length of a recording
	 */
	public long getMaxtime() {
		return maxtime;
	}

	/**
	 * Get the URI naming the next audio segment to record/access
	 * @return uri the segment name
	 */
	public String getURI() {
		return vxmluri;
	}

	/**
	 * Get the listener used for call back of events
	 * @return the audio listener class
	 */
	public AudListener getAudListener() {
		return audListener;
	}

	/**
	 * Get <code>state</code>.  
	 * @return the internal state of the recorder
	 */
	public short getState() {
		return state;
	}
	
	/**
	* return an inputstream over the named file.
	* @param uri the uri naming a previous stored recording 
	* @return the stream to be read.
	* @throws FileNotFoundException if no recording matches the uri
	*  or the file cannot be opened
	*/
	public InputStream getRecording(String uri) throws FileNotFoundException {
 		final File record = (File)recordings.get(uri);
		InputStream is = null;
        final String methodName = "getRecording";
                Media.TRACER.entry(sid,className,methodName, uri);
		
		if (record != null) {
			is = new FileInputStream(record);
	         	Media.TRACER.exit(sid,className,methodName);			
			return is;
		} else {              
			throw new FileNotFoundException(new StringBuffer()
            		.append("No record matching uri:").append(uri)
            		.toString());
         	}
	 }

    /**
     * return a File object over the named file.
     * @param uri the uri naming a previous stored recording
     * @return the File object to be opened.
     * @throws FileNotFoundException if no recording matches the uri
     */
    public File getRecordingFile(String uri) throws FileNotFoundException {
        final File record = (File)recordings.get(uri);
        final String methodName = "getRecordingFile";
        Media.TRACER.entry(sid,className,methodName, uri);

        if (record != null) {
            Media.TRACER.exit(sid,className,methodName, record);
            return record;
        } else {
            throw new FileNotFoundException(new StringBuffer()
                    .append("No record matching uri:").append(uri)
                    .toString());
        }
    }

    public URI getMediaInputURI() { return mediaInputURI; }
    
    public void setRecordingDB(File recordDB) throws IOException {
        this.recordDB = recordDB;
    }
    
    	/**
	 * Set the information required to start recording for a new segment.
	 * This method will change the state of the recorder to READY
	 * @param uri the unique name of this record.  A new recording file is
	 * created and associated with this uri.
	 * @param mediaFormatType the type of media format.
	 * @param listener the audio listener for callback of events.
	 * @param maxtime the max length of recording
	 * @param beep boolean to indicate play recording beep
	 * @param finalsilence the length of silence to indicate end of recording.
	 * @throws IOException if the recording file cannot be created
	 * @throws AudFormatException if the media format is not supported
	 */
	public void setRecordingInfo(
		String uri,
		String mediaFormatType,
		AudListener listener, 
		long maxtime,
		boolean beep,
		long finalsilence
		) throws IOException, AudFormatException {         
		final String methodName = "setRecordingInfo";
		Media.TRACER.entry(sid,className,methodName, uri, mediaFormatType);
		if (Media.TRACER.isLoggable(16L)) {
			Media.TRACER.trace(sid,16L,className,"Rec Info", 
				new Long(maxtime).toString(),
				new Boolean(beep));
		}
		
		if ((mediaFormat = Media.isSupportedMediaType(mediaFormatType)) > -1) {
			vxmluri = uri;
			this.maxtime = maxtime;
			this.finalsilence = finalsilence;
			this.beep = beep;
			this.audListener = listener;

			recording = File.createTempFile("recaud", new StringBuffer(".").append(mediaFormat).toString(), recordDB);
			recordings.put(uri, recording);
			state = STATE_READY;
			Media.TRACER.exit(sid,className,methodName);
		} else {
			throw new AudFormatException(new StringBuffer()
            		.append("Unsupported media format:").append(mediaFormatType)
            		.toString());
		}
	}
       
    /**
	 * Allow DTMF to terminate recording.
	 * @param dtmfterm boolean indicating if dtmf can terminate recording.
	 */
	public void setDTMFterm(boolean dtmfterm) {
		isDTMFterm = dtmfterm;
	}
        
       public void setCodec(int codec) {
 		final String methodName = "setCodec";
          this.codec = codec;
          try {
            StringBuffer uri = new StringBuffer("rtp://");
     	    uri.append(InetAddress.getLocalHost().getHostAddress());                
     	    uri.append(':').append(rtpSocket.getLocalPort());
     	    uri.append('?').append("codec=").append(codec);             	    
     	    uri.append('&').append("dtmf=").append(dtmfType);
     	    mediaInputURI  = URI.create(uri.toString());
          } catch (UnknownHostException e) {
             Media.LOGGER.exception(sid,4L,className,methodName,e);
          }
	}
	
	public void setNoInputTimeout(int timeout){
	 this.noInputTimeout=timeout;
	}

	public void setRTPRecorderListener(RTPRecorderListener listener) {
		this.listener = listener; 
	}
	
	public void setCNPayloadType(int cnType) {
		this.cnType = cnType;
	}

	public void setDTMFPayloadType(int dtmfType) {
		this.dtmfType = dtmfType;
	}
	
	
	private void processRTPPacket(DatagramPacket rtpPkt) throws IOException {
		final String methodName = "processRTPPacket";
		final byte[] rtpBuffer = rtpPkt.getData();
		final int nbytes = rtpPkt.getLength();
		int iTmp = rtpBuffer[1] & 0xff;
		int iMarker = (iTmp & 0x80) >> 7;
		int iPayloadType = (iTmp & 0x7f);
		int iSeqNum = (rtpBuffer[2] & 0xff) << 8;
		iSeqNum |= (rtpBuffer[3] & 0xff);
		
		if (iExpectedSeqNum != 0 && iExpectedSeqNum != iSeqNum) {
			Media.LOGGER.textMessage(sid,2L,className,methodName, 
				new StringBuffer()
				.append("Lost Media Packet:").append(new Long(iSeqNum))
				.append("<>").append(new Long(iExpectedSeqNum)).toString());
		}
		iExpectedSeqNum = iSeqNum + 1;
		
		switch(iPayloadType) {
			case 0:
			case 8:
			   if (nbytes > 12) {
			      processAudio(rtpBuffer,12,nbytes-12);
			   }
			   break;
			case 3:break;
			case 100:
			case 101:
				processDtmf(rtpBuffer);
				break;
			default:
			   if (iPayloadType == cnType) {
				processComfortNoise(rtpBuffer);
			   } else if( iPayloadType == dtmfType) {
				processDtmf(rtpBuffer);
			   } else {
			        Media.LOGGER.textMessage(sid,2L,className,methodName,
        		         new StringBuffer().append("UnExpected Payload Type:").append(new Integer(iPayloadType)).toString());
                           }
			   break;
		}
	}
	
	
	private void processComfortNoise(byte[] rtpBuffer) {
        final long now = System.currentTimeMillis();
	    final long silenceSpread = (lastSilence == NONE) ? 0 : now-lastSilence;
	   
	   
	    if(!gotSpeech) { //no input timeout
		  if(silenceSpread  > noInputTimeout ) {
		      listener.noinput(noInputTimeout);
		      state = STATE_STOPPED;
		  }            
           } else if( silenceSpread > finalsilence )  {
               state = STATE_STOPPED;               
	   } 
	   if (lastSilence == NONE) lastSilence = now;
	}
    	
	private void processAudio(byte[] rtpBuffer,int offset, int len) throws IOException {
		recordingStream.write(rtpBuffer, offset,len);
		lastSilence = NONE;
		gotSpeech=true;           
	}
	
    //
    // RFC2833 dtmf encoding 
    //
	private final static char[] dtmfEncoding = {'0','1','2','3','4','5','6','7','8','9','*','#','A','B','C','D','f'};

	private void processDtmf(byte[] rtpBuffer) throws IOException {
		int event = rtpBuffer[12] & 0xFF;
		int E = rtpBuffer[13] & 0xff;	
		if (E >=128) {
		  int iTimeStamp = (rtpBuffer[4] & 0xff) << 24;
		  iTimeStamp |=  (rtpBuffer[5] & 0xff) << 16;
		  iTimeStamp |= (rtpBuffer[6] & 0xff) << 8;
		  iTimeStamp |= rtpBuffer[7] & 0xff;
		  if (iTimeStamp != iLastDTMFEventTimeStamp) {
			if (event < dtmfEncoding.length) {
			  char digit = dtmfEncoding[event];
			  listener.dtmfReceived(digit);
			  if (isDTMFterm) state = STATE_STOPPED;
			} else {
			  Media.LOGGER.textMessage(sid,2L,className,"processDtmf",
			    new StringBuffer().append("UnExpected DTMF Event:").append(new Integer(event)).toString());
			}
		  }
		  iLastDTMFEventTimeStamp = iTimeStamp;
		}
	}

	private final static long NONE = 0;
	private final static String className = "RTPRecorder";

	private volatile short state; // recorder state
	private Object stateLock;
	
	private   String sid;
	private   DatagramSocket rtpSocket;
 
   // Protocol State
	private   int iExpectedSeqNum;
	private   int iLastDTMFEventTimeStamp;
	private   int rtpReceivingPort;

   private RTPRecorderListener listener;
   private boolean running;
	private File recordDB;
	private long maxtime;
	private long finalsilence;
	private int mediaFormat;
	private File recording;
	private HashMap recordings;
	private boolean beep;
	private AudListener audListener;
	private boolean isDTMFterm;
	private int noInputTimeout;
	private int codec;
	private URI mediaInputURI;
	private OutputStream recordingStream;
	private String vxmluri;
	private int cnType;
	private int dtmfType;

	private long lastSilence;
	private boolean gotSpeech;
}
