/*
 * Keeps pending outputs in order. A new output is merged into the last one when the last reports
 * it comparable, so a run of like outputs plays as one entry.
 */
package com.ibm.voice.server.vc.core;

import java.util.ArrayList;

/**
 * A basic queue to house and bundle like (allowable barge-in) utterances (text,ssml,audio).
 */
class OutputQueue
{
	private ArrayList outputQ;

	OutputQueue(int size)
	{
		outputQ = new ArrayList(size);
	}

	void add(Output output)
	{
		int sz = outputQ.size();
		if (sz > 0)
		{
			// group similar targets
			Output lastOutput = (Output)outputQ.get(sz - 1);
			if (lastOutput.isComparable(output))
				lastOutput.join(output);
			else
				outputQ.add(output);
		}
		else
			outputQ.add(output);
	}
	void remove(Output output)
	{
		outputQ.remove(output);
	}
	void remove(int i) throws IndexOutOfBoundsException
	{
		outputQ.remove(i);
	}
	void clear()
	{
		outputQ.clear();
	}
	int size()
	{
		return outputQ.size();
	}
	Output get(int index) throws IndexOutOfBoundsException
	{
		return (Output)outputQ.get(index);
	}
	int indexOf(Output o)
	{
		return outputQ.indexOf(o);
	}
	/**
	 * Folds from the end. For [A,B,C] with B comparable to C, C joins B and is removed, then A is
	 * tested against B. Returns the new size.
	 */
	int optimize()
	{
		Output output = null;
		Output lastOutput = null;
		for (int i = outputQ.size() - 1 ; i > -1 ; i--)
		{
			output = (Output)outputQ.get(i);
			if (i - 1 <= -1)
				break;
			lastOutput = (Output)outputQ.get(i - 1);
			if (lastOutput.isComparable(output))
			{
				lastOutput.join(output);
				outputQ.remove(i);
			}
		}

		return outputQ.size();
	}

	public String toString()
	{
		return outputQ.toString();
	}
}
