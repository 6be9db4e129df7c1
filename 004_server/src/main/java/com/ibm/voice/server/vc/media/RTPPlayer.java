/*
 * Streams queued audio as fixed-size RTP packets to one destination, one packet per send() call.
 * play() filters each stream through Media.filterAudio, appends it with its request id to a
 * circular play list and tells the RealTimeMediaEngine that media is ready. send() then takes the
 * next entry, reads up to 160 payload bytes at a time into one reused 172-byte buffer and reports
 * each finished request to the RTPPlayerListener. setMediaSink() must run before packets go out,
 * since it sets the channel and destination. stop() only sets a flag, and the next send() closes
 * the current stream and every queued one.
 */
package com.ibm.voice.server.vc.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;

public class RTPPlayer implements RTPConstants, MediaProducer {
	public RTPPlayer(String sid) {
          this(sid, RTPSocketFactory.getRTPSocket());
	}
	
	public RTPPlayer(String sid, final DatagramSocket rtpSocket) {
      this.sid = sid;
  	this.rtpSocket = rtpSocket; 
   	  sSequenceNumber = 0;     
   	  // The timestamp starts from the wall clock in milliseconds, and only its low 32 bits reach
   	  // the header.
   	  iTimeStamp = System.currentTimeMillis();
   	  codec = 0;
    	  playLstnr = null;
    	  rid = null;
    	  stopping = false;
          // The buffer holds 12 header bytes plus 160 payload bytes, the same 160 that is added to
          // the timestamp for each packet.
          RTPPACKET = ByteBuffer.allocate(172);
    	  setupRTPHeader();
    	  playList = new Object[MAX_PLAYLIST_SZ];
    	  playListRptr = playListWptr = 0;
    	  rtme = RealTimeMediaEngine.getInstance();
    	  // The returned id names this producer in later notifyMediaReady and
    	  // unregisterMediaProducer calls.
    	  rtmeSID = rtme.registerMediaProducer(sid,this);
    }
  
     public void setMediaSink(InetAddress dest, int port, int codec) {
       final String methodName = "setMediaSink";
       Media.TRACER.entry(sid,className,methodName, dest);                       
       this.codec = codec;
       audioDest = new InetSocketAddress(dest, port);
       // getChannel returns null unless the socket was opened through a DatagramChannel, as
       // RTPSocketFactory does.
       audioOut = rtpSocket.getChannel();
       // Byte 1 holds the payload type written during setup, and since the header is reused, the
       // new value applies to every later packet.
       RTPPACKET.put(1,(byte)codec);
       Media.TRACER.exit(sid,className,methodName);
     }
     
     public void play(InputStream is, long id) {
      final String methodName = "play";
      final Long _id = new Long(id); 
      Media.TRACER.entry(sid,className,methodName, _id);                       
      is = Media.filterAudio(is, codec);
      // Each entry pairs the boxed request id with a channel over the filtered stream, and the
      // write pointer wraps only after the slot is filled.
      playList[playListWptr++] = new Object[] {_id, Channels.newChannel(is)};
      rtme.notifyMediaReady(rtmeSID);
      playListWptr %= MAX_PLAYLIST_SZ;
      Media.TRACER.exit(sid,className,methodName);          
     }
     
     public void setPlayerListener(RTPPlayerListener listener) {
     	playLstnr = listener;
     }
     
     public void stop() {
        final String methodName = "stop";
        Media.TRACER.entry(sid,className,methodName);
        // The streams are closed by the next send(), not here.
        stopping = true;
        Media.TRACER.exit(sid,className,methodName);          
     }
     
     public void teardown() {
     	  final String methodName = "teardown";
        Media.TRACER.entry(sid,className,methodName);
     	  stop();
     	  rtme.unregisterMediaProducer(sid, rtmeSID);
        Media.TRACER.exit(sid,className,methodName);          
     }
     
     /* Writes the initial RTP header of the outgoing packet */
     private final void setupRTPHeader() {
     	   // A new random SSRC is drawn for each player, and bytes 4 to 7 are left for
     	   // fixUpRTPHeader to fill with the timestamp.
     	   final int ssrc = random.nextInt();
           // 0x80 sets RTP version 2 with no padding, no extension and no CSRCs.
           RTPPACKET.put((byte)0x80);
     	   RTPPACKET.put((byte)codec);  // This gets changed by setMediaSink
     	   RTPPACKET.put((byte)((sSequenceNumber >> 8) & 0xff));
     	   RTPPACKET.put((byte)(sSequenceNumber& 0xff));
     	   RTPPACKET.position(8);
     	   RTPPACKET.put((byte)((ssrc >> 24) & 0xff));
     	   RTPPACKET.put((byte)((ssrc >> 16) & 0xff));
     	   RTPPACKET.put((byte)((ssrc >> 8) & 0xff));
            RTPPACKET.put((byte)(ssrc & 0xff));
     }

	  private final void addSilence() {
	  	  while( RTPPACKET.hasRemaining() ) RTPPACKET.put((byte)-1);
	  }

	  private static void closeQuietly(ReadableByteChannel ch) {
	  	  try {
	  	    ch.close();
	  	  } catch(IOException ignored) {
	  	  }
	  }
     
     /**
      * Writes the current sequence number and timestamp, then advances both. The short counter
      * wraps from 32767 to -32768, but its masked bytes still count through 16 bits. For example,
      * sequence 258 is written as 0x01 0x02.
      */
     private final void fixUpRTPHeader() {
       RTPPACKET.put(2,(byte)((sSequenceNumber >> 8) & 0xff));
       RTPPACKET.put(3,(byte)(sSequenceNumber & 0xff));
       sSequenceNumber++;
              
       RTPPACKET.put(4,(byte) ((iTimeStamp >> 24) &0xff));
       RTPPACKET.put(5,(byte) ((iTimeStamp >> 16) &0xff));
       RTPPACKET.put(6,(byte) ((iTimeStamp >> 8) &0xff));
       RTPPACKET.put(7,(byte) (iTimeStamp &0xff));
       iTimeStamp += 160L;
	 }
     
     /* Processes one step of the play queue; returns 1 while there is
        more to render, 0 otherwise.
     */
     public int send() {
        final String methodName = "send";
        boolean moreToRender = true;
        
        Media.TRACER.trace(sid,8192L,className,methodName, "Entry");
        try {
          if( stopping ) {
           	Media.TRACER.trace(sid,16L,className,methodName, "Stop request:",rid);
             if(audioIn != null) {
               audioIn.close();
              audioIn = null;
            }
            while(playListRptr != playListWptr) {
              Object[] data = (Object[])playList[playListRptr];
              if( data != null ) ((ReadableByteChannel)data[1]).close();
              playList[playListRptr++] = null;
              playListRptr %= MAX_PLAYLIST_SZ;
            }
            stopping = false;
            moreToRender = false;
          } else if(audioIn != null) {
          	// rewind then position(12) keeps the header and lets the channel fill bytes 12 up to
          	// the limit of 172. A read that returns 0 or -1 is treated as end of stream.
          	if(audioIn.read(RTPPACKET.rewind().position(12)) > 0) {
             fixUpRTPHeader();
             addSilence();
             // After padding, flip sets the limit to 172 and the position to 0, so the whole
             // packet is sent and the next rewind sees the same limit.
             audioOut.send(RTPPACKET.flip(), audioDest);
            } else { //End of media stream
            	Media.TRACER.trace(sid,16L,className,methodName, "End of play request:",rid);        	
              playLstnr.audioOutputComplete(rid);
              audioIn.close();
              audioIn = null;
              rid = null;
              // A non-null slot at the read pointer means another request is queued, so the caller
              // should call again.
              moreToRender = (playList[playListRptr] != null);
            }
          } else {
          	Object[] data = null;
            // Taking a new request sends nothing yet but still returns 1, so its first packet goes
            // out on the next call.
            if((data = (Object[])playList[playListRptr]) != null) {
            	playList[playListRptr++] = null;
            	playListRptr %= MAX_PLAYLIST_SZ;
              rid = (Long)data[0];
              audioIn = (ReadableByteChannel)data[1];
              Media.TRACER.trace(sid,16L,className,methodName, "Start of play request:",rid);	
            } else moreToRender = false;
          }
        } catch(NullPointerException npe) {
            /* Clear the play queue and continue from a clean state. */
            Media.LOGGER.textMessage(sid,4L,className,methodName,
	           new StringBuffer("Illegal Audio Queue State (")
		  .append(audioIn).append(",").append(audioDest).append(",")
		  .append(rid).append(",").append(playLstnr).append(",")
		  .append(stopping).append(",").append(audioOut).toString(),
		  new StringBuffer(",").append(playListRptr).append(
			  ", ").append(playListWptr).append(")").toString());
		  	
            // Any NullPointerException resets the whole queue, for example when send() runs before
            // setMediaSink and audioOut is still null.
            for(int i=0; i < MAX_PLAYLIST_SZ; i++) {
            	if(playList[i] != null) closeQuietly((ReadableByteChannel)((Object[])playList[i])[1]);
            	playList[i] = null;
            }
            playListRptr = playListWptr;
	           stopping = false;
            moreToRender = false;
            if(audioIn != null) closeQuietly(audioIn);
            audioIn = null;
        } catch(NoSuchElementException nsee) {
           Media.LOGGER.exception(sid, 4L, className, methodName, nsee);
           moreToRender = false;
        } catch(IOException e) {
            Media.LOGGER.exception(sid, 4L, className, methodName, e);  
            // While stopping, the stream is left for the next send() to close.
            if(audioIn != null && !stopping) { // a failed stream ends its play request as its end does
              closeQuietly(audioIn);
              audioIn = null;
              playLstnr.audioOutputComplete(rid);
              rid = null;
            }
        }
        Media.TRACER.trace(sid,8192L,className,methodName, "Exit");
	  return moreToRender ? 1 : 0;
     }
     
  private static Random random = new Random();

  private static final String className = "RTPPlayer";
  
  /* Max number of pending play requests per call. */
  private final static int MAX_PLAYLIST_SZ = 64;
  private short sSequenceNumber;
  private long iTimeStamp;
  private LinkedList audioQ;
  private String sid;
  private DatagramSocket rtpSocket;
  private RTPPlayerListener playLstnr;
  private int codec;
  private RealTimeMediaEngine rtme;
  private Integer rtmeSID;
  private Long  rid;
  private ReadableByteChannel audioIn;
  private ByteBuffer RTPPACKET;
  private boolean stopping;
  private DatagramChannel audioOut;
  private SocketAddress audioDest;
  /**
   * Circular queue of Object[]{Long id, channel} entries. Slots are nulled once taken, and a read
   * pointer equal to the write pointer means nothing is pending.
   */
  private Object[] playList;
  private int playListWptr;
  private int playListRptr;
}
