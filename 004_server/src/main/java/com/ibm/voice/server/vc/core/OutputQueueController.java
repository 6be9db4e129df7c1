/*
 * Builds each turn's prompt queue and tracks its playback against the media services. Text and
 * audio are queued through qTTS and qAudio, compileOutput merges the queue and stamps per-turn
 * ids, and one shared OQListIterator walks it. Completion callbacks pass an id back to
 * setOutputComplete, which marks and notifies that output. stop and bargein store an exception in
 * the iterator, and every later hasNext, next or nextIndex rethrows it until clear resets the
 * iterator.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.tts.TextListener;

import java.io.InputStream;
import java.util.EventListener;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * The OutputQueue mimicks a ListIterator and adds methods to model itself
 * as it relates to the underlying media services.
 */
final class OutputQueueController
{
	private static final String CLASS_NAME = "OutputQueue";
	private static final int MULTIPLIER = 1000;
	private static final int TURNINC = 100;

	private long turnCounter;
	private long oqKey;
	private int oqCursor;
	private OutputQueue oq = new OutputQueue(7);
	private OQListIterator oqIterator = new OQListIterator();
	private short bargeinSignal;

	OutputQueueController()
	{
		turnCounter = 0L;
		oqKey = oq.hashCode();
		oqKey *= MULTIPLIER;
		oqCursor = -1;
		bargeinSignal = 0;
	}

	void qTTS(Locale locale,String text,TextListener tl,short bargeintype)
	{
		oq.add(Output.create(locale,text,bargeintype,(EventListener)tl));
	}

	void qAudio(String uri,AudListener listener,short bargeintype, InputStream is)
	{
		oq.add(new AudioOutput(uri,is,bargeintype,(EventListener)listener));
	}

	/**
	 * Ids are oqKey + turnCounter + index, with turnCounter stepping 100 through 900 and then back
	 * to 0. If oq's hash is 5, the third output of the first turn gets 5000 + 100 + 2 = 5102. The
	 * iterator is returned as it is, because only clear resets its cursor.
	 */
	OQListIterator compileOutput()
	{
		Output output = null;
		oq.optimize();
		turnCounter += TURNINC;
		turnCounter %= MULTIPLIER;
		for (int i = 0 ; i < oq.size() ; i++)
		{
			output = oq.get(i);
			output.setID(oqKey + turnCounter + i);
		}
		return oqIterator;
	}

	void setOutputComplete(long id)
	{
		Output output = null;
		// id % 100 recovers the queue index, so 5102 gives 2, and a turn is taken to hold fewer
		// than 100 outputs. notify wakes one thread waiting on that output's monitor.
		oqCursor = (int)(id % TURNINC);
		output = oq.get(oqCursor);
		synchronized(output)
		{
			output.setComplete();
			output.notify();
		}
	}

	void stop()
	{
		this.stop(OUTPUT_STOPPED);
	}

	void stop(OutputStoppedException ose)
	{
		// Does nothing until the iterator has handed out an output. Otherwise it stores the
		// exception and marks every queued output complete, passing each index as an id, which the
		// modulo maps back to itself.
		if (oqIterator.cursor > -1)
		{
			int size = oq.size();
			oqIterator.stop = ose;
			for (int i = 0 ; i < size ; i++)
				setOutputComplete(i);
		}
	}

	/**
	 * Only the output after the last completed one is checked. If its barge-in type matches,
	 * playback stops with BargeinOccurredException 3 for audio or 2 otherwise, and that output is
	 * returned; otherwise null is returned. The requested type is recorded either way.
	 */
	Output bargein(short bargeinType)
	{
		Output o = null;
		if (oqCursor + 1 < oq.size())
		{
			try
			{
				o = oq.get(oqCursor + 1);
				if (o.getBargeinType() == bargeinType)
				{
					BargeinOccurredException boe = null;
					if (o.getType() == Output.TYPE_AUDIO)
						stop(new BargeinOccurredException(3));
					else
						stop(new BargeinOccurredException(2));
				}
				else
					o = null;
			}
			catch (IndexOutOfBoundsException e) {}
		}
		bargeinSignal = bargeinType;

		return o;
	}

	void clear()
	{
		oqCursor = -1;
		oq.clear();
		oqIterator.resetCursor();
		turnCounter = 0L;
		bargeinSignal = 0;
	}

	int getCompletedCursor() { return oqCursor; }
	public OutputQueue getQueue()
	{
		return oq;
	}

	public short getCompletedBargeinSignal() { return bargeinSignal; }

	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append("[OqController ");
		sb.append("(oqKey=").append(oqKey).append(") ");
		sb.append("(turnCounter=").append(turnCounter).append(") ");
		sb.append("(oq=").append(oq).append(") ");
		sb.append("(oqCursor=").append(oqCursor).append(") ");
		sb.append("]");
		return sb.toString();
	}


	/**
	 * Aids (models or mimics) iterator like behavior for
	 * the queue.
	 */
	final class OQListIterator
	{
		int cursor;
		OutputStoppedException stop;

		private OQListIterator()
		{
			resetCursor();
		}

		public final boolean hasNext() throws OutputStoppedException
		{
			// Checks the stored stop first, so a stopped queue throws instead of reporting more
			// items.
			checkForStop();
			if (cursor + 1 < oq.size())
				return true;
			return false;
		}

		public Output next() throws OutputStoppedException
		{
			checkForStop();
			if (this.hasNext())
				return oq.get(++cursor);
			throw new NoSuchElementException(String.valueOf(cursor));
		}

		public final boolean hasPrevious()
		{
			if (cursor - 1 > -1)
				return true;
			return false;
		}

		public Output previous()
		{
			if (this.hasPrevious())
				return oq.get(--cursor);
			throw new NoSuchElementException(String.valueOf(cursor));
		}

		public int nextIndex() throws OutputStoppedException
		{
			checkForStop();
			return this.hasNext() ? cursor + 1 : oq.size();
		}

		public int previousIndex()
		{
			return this.hasPrevious() ? cursor - 1 : -1;
		}

		public void remove()
		{
			// Steps the cursor back after removing, so the next call to next returns the element
			// that moved into the removed slot.
			if (cursor > -1)
				oq.remove(cursor--);
			else
				throw new IllegalStateException();
		}

		public void set(Object o)
		{
			throw new UnsupportedOperationException(o.toString());
		}

		public void resetCursor()
		{
			cursor = -1;
			stop = null;
		}

		public void add(Object o)
		{
			throw new UnsupportedOperationException(o.toString());
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer(128);
			sb.append("[OqListIterator ");
			sb.append("(cursor=").append(cursor).append(") ");
			if (cursor > -1 && cursor < oq.size())
				sb.append("(cursor->=").append(oq.get(cursor)).append(") ");
			sb.append("]");
			return sb.toString();
		}

		public final void checkForStop() throws OutputStoppedException
		{
			if (stop != null)
				throw stop;
		}
	}

	private static final OutputStoppedException OUTPUT_STOPPED = new OutputStoppedException("Hard Stop");
}
