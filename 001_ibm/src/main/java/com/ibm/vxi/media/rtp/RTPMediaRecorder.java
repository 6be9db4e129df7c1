/*
 * Records incoming call audio to a WAV file. Callers pass 8-bit G.711 payloads to processAudio,
 * which expands them to 16-bit PCM and queues them. A background thread takes each queued chunk
 * and appends it to the file that start opened and gave a placeholder header. stop marks the
 * thread terminating and queues an empty array as an end marker. When the thread reaches that
 * marker it empties the queue, writes the real lengths into the header and closes the file. The
 * queue and record_file are shared between caller threads and that record thread.
 */
package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;
import com.ibm.vxi.utils.BlockingQueue;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Receives audio data and stores it in a WAV file.
 *
 */
public class RTPMediaRecorder {
	
	/**
	 * Carries the decompressed PCM chunks to the record thread in arrival order.
	 */
	private BlockingQueue queue = new BlockingQueue();
	private RandomAccessFile record_file = null;
	
	private RTPRecordThread thread = null;
	
	public RTPMediaRecorder(){
	}

	public void start(String fileName) throws IOException {
	    if (this.thread != null && this.thread.isTerminating() == true){
	    	this.thread.waitFor();	// let the previous thread finish writing and closing its file
	    }
	    if (this.record_file != null){
	    	this.close();
	    }
	    this.record_file = new RandomAccessFile(fileName, "rw");
	    this.writeAudioHeader();	// initial header, lengths are updated on close
	
		boolean needsStart = false;
	    // After waitFor the old thread still reports terminating, so this branch replaces it with
	    // a new thread object, since a Java thread cannot be started twice.
	    if (this.thread != null && this.thread.isTerminating() == true){
			this.thread.terminate();
			needsStart = true;	    	
	    }
	    
	    if (this.thread == null || needsStart == true){
	    	// Create a thread for it.
			this.thread = new RTPRecordThread(this, "rtpRecordThread");
			this.thread.start();
		}
	}
	
	public void stop() {
	    if (this.thread != null){	    
	    	this.thread.terminate();
	    	this.queue.addElement(new byte[0]);	// end marker: the thread writes everything queued before it, then closes the file
	    }
	}

	public boolean isActive(){
	    boolean bIsActive = false;
	    if (this.thread != null && this.thread.isTerminating() == false){	    
	    	bIsActive = true;
	    }
	    return bIsActive;
	}	
		
	public int processAudio(byte data[], int offset, int length, int codec) {
	    int byteCaptured = 0;
		
		// Audio that arrives when no record thread exists, or after it has finished, is dropped
		// and 0 is returned.
		if (this.thread != null && this.thread.terminated == false){
		    // Each 8-bit sample becomes two bytes of 16-bit PCM, so a 160-byte payload needs a
		    // 320-byte buffer.
		    int b16Length = length * 2;
		    byte[] b8Data = new byte[b16Length];
			
		    // b8 to b16
		    Codec c = Codec.getCodec(codec);		    
		    byteCaptured = c.decompress8to16(data, offset, length, b8Data, 0, b16Length);   	    	
		    this.queue.addElement(b8Data);	
		}
		
		return byteCaptured;
	}

	/**
	 * Writes a 44-byte header for PCM format 1: mono, 8000 Hz, 16 bits per sample, block align 2
	 * and byte rate 16000 (8000 × 2).
	 */
	private void writeAudioHeader(){
		try {
			this.writeString(this.record_file, "RIFF");
			this.writeInt(this.record_file, 100);
			this.writeString(this.record_file, "WAVEfmt ");
			this.writeInt(this.record_file, 16);
			this.writeShort(this.record_file, (short)1);
			this.writeShort(this.record_file, (short)1); 
			this.writeInt(this.record_file, 8000);
			this.writeInt(this.record_file, 16000); 	
			this.writeShort(this.record_file, (short)2);
			this.writeShort(this.record_file, (short)16);
			this.writeString(this.record_file, "data");
			this.writeInt(this.record_file, 8*17); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void updateAudioHeader(){
		try {
			long riffSize = this.record_file.length() - 8L;	// file length without the 8-byte RIFF chunk header
			this.record_file.seek(4L);
			this.writeInt(this.record_file, new Long(riffSize).intValue());

			// The offsets add up to 40, the data chunk size field. riffSize - 36 is the file
			// length minus 44. For example, a 16044-byte file gives a RIFF size of 16036 and a
			// data size of 16000.
			this.record_file.seek(4L + 4L + 4L + 4L + 4L + 2L + 2L + 4L + 4L + 2L + 2L + 4L);
			this.writeInt(this.record_file, new Long(riffSize-36L).intValue());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void writeString(RandomAccessFile out, String s) throws IOException
	{
		byte data[] = s.getBytes();
		out.write(data);
	}

	/**
	 * WAV fields are little-endian, so the low byte is written first.
	 */
	private void writeInt(RandomAccessFile out, int n) throws IOException
	{
		out.writeByte(0xff & n);
		out.writeByte((0xff00 & n) >> 8);
		out.writeByte((0xff0000 & n) >> 16);
		out.writeByte((0xff000000 & n) >> 24);
	}

	private void writeShort(RandomAccessFile out, short n) throws IOException
	{
		out.writeByte(0xff & n);
		out.writeByte((0xff00 & n) >> 8);
	}

	private void flush(){
	    this.queue.clear();		
	}
	
	private synchronized void close(){
	    try{
			// The header is patched before closing because the real lengths are only known once
			// writing has stopped.
			this.updateAudioHeader();
			this.record_file.close();
	    }catch(Exception e) {
			e.printStackTrace();		
	    }
	    // A null record_file tells start that no file is open.
	    this.record_file = null;	
	}

// Implement recorder thread	
	static class RTPRecordThread extends java.lang.Thread {
	    private boolean doTerminate;
	    private boolean terminated;
	    
	    final RTPMediaRecorder recorder;
	    
	    /************** Constructor ***********/	    
	    public RTPRecordThread(RTPMediaRecorder recorder, String name){
			super(name);
			this.recorder = recorder;		
				
			this.doTerminate = false;
			this.terminated = false;
	    }
	
		public void run() {		    
		    byte data[] = null;
		    Object obj = null;
		    
		    while(true){
				try{
					obj = this.recorder.queue.firstElement();		// this blocks if nothing to return
		    		data = (byte[]) obj;
		    		if (data.length == 0 && this.doTerminate == true) break;	// end marker queued by stop
		    		this.recorder.record_file.write(data);
				}catch(Exception e) {
					System.out.println("Warning! RTPRecoder encountered error recording audio data, reason = " + e.getMessage());
					e.printStackTrace();	
				}				
		    }    
		    
		    // Discards any chunks queued after the end marker.
		    this.recorder.flush();
		    this.recorder.close();
		    
		    // Set last, so processAudio keeps queuing until the file is closed.
		    this.terminated = true;
		}
		
		// methods for starting, terminating, and waiting for thread
		public synchronized void terminate() {
			this.doTerminate = true;
		    notifyAll();
		}
	
		/**
		 * Returns true from the moment terminate is called, even while run is still writing.
		 */
		public synchronized boolean isTerminating(){
			if (this.doTerminate == true || this.terminated == true){
		    	return true;
			}
			return false;
		}
		
		public synchronized void waitFor() {
		    if (!this.terminated) {
		    	try {
		    		this.join();
		    	} 
		    	catch (InterruptedException ex) {
		    		ex.printStackTrace();
		    	}
		    }
		}    
	
	
	// end of thread class 	
	}  	
}
