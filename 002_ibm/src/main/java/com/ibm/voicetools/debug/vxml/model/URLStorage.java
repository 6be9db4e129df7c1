/*
 * Presents a document fetched from a URL as a read-only Eclipse storage, optionally cut down to
 * the part between two marker lines. The constructor reads the whole source into memory and parses
 * a breakpoint string. When the class-wide hide mode is on, it then finds the marker lines, keeps
 * the bytes between them and shifts breakpoint lines so they count from the first kept line.
 * Readers choose full or truncated bytes, breakpoints and line numbers by the same static mode.
 * Path, name and adapter lookups resolve file URLs to existing workspace files where possible.
 */
package com.ibm.voicetools.debug.vxml.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;

public class URLStorage extends PlatformObject implements IStorage {
	/**
	 * Shared by every instance and read on each call, so switching it changes what objects already
	 * built return. Truncation itself is computed only in the constructor, so objects built while
	 * it was off have no truncated data.
	 */
	private static boolean fHideAggregatorSource = false;
	private URL actualURI;
	private URL sourceURI;
	private byte[] uriBytes;
	private int[] breakpoints;
	//State for truncating source.
	private byte [] uriBytesTruncated;
	private int[] breakpointsTruncated;
	/**
	 * Inclusive range of original line numbers kept by truncation; -1 in both means no marker pair
	 * was found or truncation never ran.
	 */
	private int firstSourceLine = -1;
	private int lastSourceLine = -1;
	/**
	 * A marker counts only as a whole token followed by a space or tab on the same line; the
	 * marker text alone at the very end of a line is not recognized.
	 */
	private final static String startMarker = "IBMJSVBEGIN:";
	private final static String endMarker = "IBMJSVEND:";
	
	public URLStorage(URL actualURI, URL sourceURI, String breakpointsStr) {
		super();
		this.actualURI = actualURI;
		this.sourceURI = sourceURI;
		try {
			// A failed read leaves an empty array, so equals and the fallback in getContents still
			// have bytes to work with.
			uriBytes = getSourceBytes(this.sourceURI.openStream());
		} catch (IOException e) {
			e.printStackTrace();
			uriBytes = new byte[0];
		}
		this.breakpoints = getBreakpointsFromString(breakpointsStr);
		//Identify the source to truncate
		if (getHideAggregatorSourceMode()) {
			// Truncating the source must come first: it sets firstSourceLine and lastSourceLine,
			// and without them setTruncatedBreakpoints returns early and leaves
			// breakpointsTruncated null.
			setTruncatedSource(this.uriBytes);
			setTruncatedBreakpoints(this.breakpoints);
		}
	}

	public InputStream getContents() throws CoreException {
		InputStream stream = null;
		if (getHideAggregatorSourceMode() && uriBytesTruncated != null) {
			return new ByteArrayInputStream(uriBytesTruncated);
		}
		// The URL is opened again on every call; the bytes read at construction serve only as the
		// fallback when that fails.
		try {
			stream = sourceURI.openStream();
		} catch (IOException e) {
			stream = new ByteArrayInputStream(uriBytes);
		}
		return stream;
	}

	public org.eclipse.core.runtime.IPath getFullPath() {
		IPath returnPath = null;
		IFile file = getFile();
		if (file != null) {
			returnPath = file.getFullPath(); 
		}
		else {
			String actualURIString = actualURI.toString();
			// Falls back to the URL text cut at the query, or at the fragment only when there is
			// no query; for example file:/w/a.vxml?x=1 becomes file:/w/a.vxml.
			int qIndex = actualURIString.indexOf('?');
			if (qIndex == -1) {
				qIndex = actualURIString.indexOf('#');
			}
			if (qIndex != -1) {
				actualURIString = actualURIString.substring(0,qIndex);
			}
			returnPath = new Path(actualURIString);
		}
		return returnPath;
	}

	public String getName() {
		return getFullPath().lastSegment();
	}

	public boolean isReadOnly() {
		return true;
	}
	
	/**
	 * Compares content, not identity: the other storage's stream is read in full on every call and
	 * matched byte by byte against the untruncated bytes. A missing workspace file, a non-storage
	 * object or any read error gives false.
	 */
	public boolean equals(Object obj) {
		boolean returnBool = true;
		if ( obj instanceof org.eclipse.core.resources.IFile) {
			if (!((IFile)obj).exists()) {
				return false;
			}
		}
		if (obj instanceof IStorage ) {
			try {
				byte[] objBytes = getSourceBytes(((IStorage)obj).getContents());
				if (uriBytes.length == objBytes.length) {
					for (int i = 0; i < uriBytes.length; i++) {
						if (uriBytes[i] != objBytes[i]) {
							returnBool = false;
							break;
						}
					}
				}
				else {
					returnBool = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnBool = false;
			}
		}
		else {
			returnBool = false;
		}
		return returnBool;
	}
	
	/**
	 * Drains the stream one byte at a time and closes it; on a read error the partial data is
	 * dropped and an empty array is returned.
	 */
	private byte[] getSourceBytes(InputStream inS) {
		byte[] returnBytes = new byte[0];
		try {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			int inCount = -1;
			do {
				inCount = inS.read();
				if (inCount != -1) {
					tmp.write(inCount);
				}
			} while (! (inCount == -1) );
			inS.close();
			returnBytes = tmp.toByteArray();
			tmp.close();
		} catch (IOException e) {
			e.printStackTrace();
			returnBytes = new byte[0];
		}
		return returnBytes;		
	}
	
	/**
	 * In hide mode this returns the truncated bytes even when no marker pair was found, which is
	 * null. getContents and getBreakpoints fall back to the full data in that case.
	 */
	public byte[] getSourceBytes() {
		if (getHideAggregatorSourceMode()) {
			return this.uriBytesTruncated;
		}
		return this.uriBytes;
	}
	
	public int[] getBreakpoints() {
		if (getHideAggregatorSourceMode() && breakpointsTruncated != null) {
			return breakpointsTruncated;
		}
		return breakpoints;
	}

	/**
	 * Parses entries like 12,4|15,9: the string is split on | and only the number before each
	 * comma is kept, so this example yields {12, 15}. Null gives an empty array, and an entry
	 * without a comma or with a non-number throws.
	 */
	private int[] getBreakpointsFromString(String fullBreakpointsStr) {
		int[] returnArray = new int[0];
		String breakpointsStr = fullBreakpointsStr;
		if (breakpointsStr != null) {
			StringTokenizer st = new StringTokenizer(breakpointsStr,"|");
			returnArray = new int[(st.countTokens())];
			int arrayCount = 0;
			while (st.hasMoreTokens()) {
				String elementStr = st.nextToken();
				StringTokenizer elementST = new StringTokenizer(elementStr,",");
				String idStr = elementST.nextToken();
				int callIDInt = new Integer(idStr).intValue();
				String lineStr = elementST.nextToken();
				int callLineInt = new Integer(lineStr).intValue();
				
				returnArray[arrayCount] = callIDInt;
				arrayCount++;
				
			}
		}
		return returnArray;
	}
	
	private String getWorkspacePath() {
		String workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		if (! workspacePath.endsWith("/") ) {
			workspacePath = workspacePath + "/";
		}
		return workspacePath;
	}
	
	/**
	 * Only file URLs are mapped; the path must lie inside the workspace and the file must exist,
	 * otherwise null is returned.
	 */
	private IFile getFile() {
		IFile returnFile = null;
		URL urlToStorage = actualURI;
		String protocol = urlToStorage.getProtocol();
		if ("file".equals(protocol)) {
			String workspacePath = getWorkspacePath();
			String fileString = urlToStorage.getPath();
			int idx = 0;
			// Leading slashes are skipped, then one is put back unless a drive letter follows:
			// /C:/w/a.vxml gives C:/w/a.vxml, and //home/w/a.vxml gives /home/w/a.vxml. An empty
			// path, or one made only of slashes, runs past its end here and throws.
			while (fileString.charAt(idx) == '/') {
				idx++;
			}
			// a Windows URL path is /C:/...; a Unix path keeps one leading '/'
			if (idx > 0 && fileString.indexOf(':') != idx + 1) idx--;
			fileString = fileString.substring(idx);
			Path path = new Path(fileString);
			IFile file = 
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
			if ( (file != null) && (file.exists()) ) {
				returnFile = file;
			}
		}
		return returnFile;
	}

	private static Class resourceClassCache = null;
	private static Class fileClassCache = null;
	/**
	 * The two resource interfaces are loaded by name once and cached in static fields. A request
	 * for either returns the workspace file from getFile, which may be null, and every other type
	 * goes to the platform default.
	 */
	public Object getAdapter(Class adapter) {
		if (resourceClassCache == null) {
			try { 
				resourceClassCache = Class.forName("org.eclipse.core.resources.IResource");
	        } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
	        }
		}
		if (adapter.equals(resourceClassCache)) {
			return getFile();
		}
		if (fileClassCache == null) {
			try { 
				fileClassCache = Class.forName("org.eclipse.core.resources.IFile");
	        } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
	        }
		}
		if (adapter.equals(fileClassCache)) {
			return getFile();
		}
		return super.getAdapter(adapter);
	}
	
	public boolean getHideAggregatorSourceMode() {
		return fHideAggregatorSource;
	}
	
	public static void setHideAggregatorSourceMode(boolean mode) {
		fHideAggregatorSource = mode;
	}
	
	public boolean isLineNumInRange(int lineNum) {
		boolean returnBool = false;
		if (! getHideAggregatorSourceMode()) {//Showing full source
			returnBool = true;
		}
		else if (getHideAggregatorSourceMode() 
						&& firstSourceLine != -1 
						&& lastSourceLine != -1 
						&& (lineNum >= firstSourceLine)
						&& (lineNum <= lastSourceLine)) {//Showing truncated source and line is in valid range
			returnBool = true;
		}
		return returnBool;
	}

	public int getActualLineNum(int lineNum) {
		int returnInt = lineNum;
		if (getHideAggregatorSourceMode() && isLineNumInRange(lineNum)) {//The line number is in the range of the actual source, so calculate the visible line number
			returnInt = lineNum - (firstSourceLine - 1);
		}
		return returnInt;
	}
	
	private void setFirstSourceLine(int line) {
		firstSourceLine = line;
	}
	
	private void setLastSourceLine(int line) {
		lastSourceLine = line;
	}
	
	public void setTruncatedBreakpoints(int[] breakpoints) {
		if (! getHideAggregatorSourceMode() ) {
			return;
		}
		if ( (this.firstSourceLine == -1) || (this.lastSourceLine == -1) ) {
			return;
		}
		int breakpointCount = 0;
		for (int idx = 0; idx < breakpoints.length; idx++) {
			if ( (breakpoints[idx] >= this.firstSourceLine) && (breakpoints[idx] <= this.lastSourceLine) ) {
				breakpointCount ++;
			}
		}
		int[] newBreakpoints = new int[breakpointCount];
		int newIdx = 0;
		for (int idx = 0; idx < breakpoints.length; idx++) {
			if ( (breakpoints[idx] >= this.firstSourceLine) && (breakpoints[idx] <= this.lastSourceLine) ) {
				newBreakpoints[newIdx] = breakpoints[idx] - this.firstSourceLine + 1;
				newIdx ++;
			}
		}
		this.breakpointsTruncated = newBreakpoints;
	}
	
	/**
	 * Scans the bytes once, counting a CR, an LF or a CR LF pair as one line break and building
	 * the current whitespace-delimited token in sb. If several markers occur, the last start and
	 * the last end found win.
	 */
	private void setTruncatedSource(byte [] source) {
		byte[] newByteArray = null;
		int currLine = 1;
		int currOffset = 0;
		int beginBytesLine = -1;
		int beginBytesStart = -1;
		int endBytesLine = -1;
		int endBytesEnd = -1;
		int idx = 0;
		byte prevByte = 0;
		StringBuffer sb = new StringBuffer();
		while (idx < source.length) {
			byte c = source[idx];
			idx++;
			if (c == '\r') {//endline
				currLine++;
				currOffset = idx;
				sb.setLength(0);
			}
			else if (c == '\n') {//endline
				if (prevByte != '\r') {//not a CR/LF sequence, so it is a normal LF character
					currLine++;
					currOffset = idx;
				}
				else {//CR/LF sequence, so we just update start to newline and let '\r' increment the line count
					currOffset = idx;
				}
				sb.setLength(0);
			}
			else if (c == ' ' || c == '\t') {
				if (sb.toString().equals(startMarker)) {//starting marker line
					// The kept text starts on the line after the start-marker line.
					beginBytesLine = currLine + 1;
				}
				else if (sb.toString().equals(endMarker)) {//ending marker line
					endBytesLine = currLine - 1;
					// The end offset is the first byte of the end-marker line, so that line is
					// excluded and the kept text ends with the line before it.
					endBytesEnd = currOffset;
				}
				sb.setLength(0);
			}
			else {//Accumulate the bytes
				sb.append((char)c);
			}
			//Update the beginBytesStart line for this line if we just found the starting marker
			if (beginBytesLine == currLine) {
				// The offset is taken when the line break ending the marker line is read. For CR
				// LF it is set at the CR and moved past the LF on the next byte, so it points at
				// the first byte of the following line.
				if (c == '\r' || c == '\n') {
					//Only record the start at a line end
					beginBytesStart = idx;
				}
			}
			prevByte = c;
		}
		if (beginBytesLine != -1 && beginBytesStart != -1 && endBytesLine != -1 && endBytesEnd != -1) {
			newByteArray = new byte[(endBytesEnd - beginBytesStart)];
			for (int i = 0; i < newByteArray.length; i++) {
				newByteArray[i] = source[beginBytesStart + i];
			}
			this.uriBytesTruncated = newByteArray;
			setFirstSourceLine(beginBytesLine);
			setLastSourceLine(endBytesLine);
		}
		else {//Don't know what to show if we don't have a beginBytesLine and endBytesLine
			setFirstSourceLine(-1);
			setLastSourceLine(-1);
			this.uriBytesTruncated = null;
		}
	}

}
