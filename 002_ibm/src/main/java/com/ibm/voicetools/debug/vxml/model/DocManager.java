package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.proxy.IDebugProxy;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * <p>This is the DocManager that keeps track of all the documents that are
 * associated with the current debugging session.</p> 
 */ 

public class DocManager implements IDebugEventSetListener 
{
	private VoiceXMLDebugTarget debugTarget = null;
	// default false, ie, don't hide
	private boolean fHide = false; 
	// key=docURI, value=URLStorage
	private HashMap docMap = new HashMap(5);
	private String tempWorkspaceProject;

	public DocManager(VoiceXMLDebugTarget dt)
	{
		this.debugTarget = dt;
	}

	public URLStorage add( String docURI, URLStorage url)
	{
		docMap.put( docURI, url );

		return url;
	}

	public void clear()
   {
		docMap.clear();
   }

	/**
	 * <p>This method has to mostly assume that any vxml document it queries actually 
	 * exists or not because the name of the doc URIs has to match exactly by the
	 * same document exists on the server.</p> 
	 */
	public InputStream getSource(String docURI)
	{
		URLStorage url = getDocument( docURI );

		if ( url == null )
		{
			return null;
		}

		try 
		{
			return url.getContents();
			
		} catch (CoreException ce) 
		{
			ce.printStackTrace();
			return null;
		}
	}

	public URLStorage getDocument(String docURI)
	{
		URLStorage urlS = null;

		synchronized(this)
		{
			urlS = (URLStorage)(docMap.get(docURI));
		}

		return urlS;
	}

	/**
	 * Returns an IResource that represents the document with the given URI,
	 * or null if there is none.
	 * 
	 * @param docURI is the URI.toString() of the document. 
	 * 
	 */
	public IResource getResource(String docURI)
	{
		synchronized(this)
		{
			URLStorage urlStorage = getDocument(docURI);

			if ( urlStorage == null )
			{
				return null;
			}

			return (IResource)(urlStorage.getAdapter(IResource.class));
		}
	}

	/**
	 * Returns the breakpoints of the document with the given ID.
	 * 
	 * @param documentID is the URI of the document whose breakpoints we are concern of
	 * 
	 * @return An int array containing the breakpoint line numbers. Or null if the
	 * 			 document is not known.
	 */
	public int [] getDocumentBreakpoints(String documentID) 
	{
		try 
		{
			URLStorage urlS = getDocument(documentID);
			return urlS.getBreakpoints();
		} 
		catch (Exception e)
		{	
			return null;
		}
	}

	/** Does the same thing as getDocumentBreakpoints(String), for the document of the given resource */
	public int [] getDocumentBreakpoints(IResource ir)
	{
		try 
		{
			URLStorage [] urlList = (URLStorage [])(docMap.values().toArray( new URLStorage [] {}));

			for ( int i = 0; i < urlList.length; i++ )
			{	
				IResource resource = (IResource)(urlList[i].getAdapter(IResource.class));

				if( resource != null 
				 && resource.equals(ir) )
				{
					return urlList[i].getBreakpoints();
				}
			}

			return null;
		} 
		catch (Exception e)
		{	
			return null;
		}
	}

	/**
	 * <p>Tells the debugger if a line is within the range of a breakpoint-activable
	 * line or no.</p>
	 */
	public boolean isLineNumInRange( String docURI, int lineNum)
	{
		URLStorage urlS = getDocument( docURI );

		if ( urlS == null )
		{
			return false;
		}

		return urlS.isLineNumInRange( lineNum );
	}
	public int getActualLineNum( String docURI, int lineNum)
	{
		URLStorage urlS = getDocument( docURI );

		if ( urlS == null )
		{
			return lineNum;
		}

		return urlS.getActualLineNum( lineNum );
	}
	
	/**
	 * Message documents which have been fully loaded. 
	 * 
	 * @param eventData
	 */
	public void msgDocLoaded(Map eventData) {
		
		synchronized (this) 
		{
			URL docURL = null; // docURL/documentID
			URL docBReaklineURL = null; // abbDocURL
			URLStorage docStor = null;
			String docURI = (String) eventData.get("URI");
			String docBReaklineURI = (String) eventData.get("SOURCE_URI");
			String strBpoints = (String) eventData.get("BREAKPOINTS");
			
			try {
				docURL = new URL(docURI);
				String docURIstring = docURL.toString();
				docBReaklineURL = new URL( docBReaklineURI );
				URLStorage tempUrlStorage = new URLStorage(docURL, docBReaklineURL, strBpoints );

				docStor = getDocument( docURIstring );
				if ( docStor == null || !docStor.equals( tempUrlStorage ) )
				{
					add( docURIstring, tempUrlStorage );

					// if any breakpoints on 'resource', re-adjust them on their new line positions
					docStor = tempUrlStorage;
				}
				
				IResource resource = (IResource)(docStor.getAdapter(IResource.class));
				if(resource != null) 
				{
					adjustBreakpoints(resource, docStor.getBreakpoints());
				}
				
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * <p>Some breakpoint's lineNumber may have become invalid (ie, has been shifted out 
	 * of this newly updated document.) Go through each of them out and try
	 * to correct it. If such breakpoint can not be modified, auto remove it.
	 * 
	 * @param resource
	 * @param newBkptLineNums
	 */
	protected void adjustBreakpoints(IResource resource, int [] newBkptLineNums) 
	{
		if(resource == null || newBkptLineNums == null || newBkptLineNums.length == 0) 
		{
			return;
		}
	
		try {
			int i = 0;
			int j = 0;
	
			IBreakpointManager bm = DebugPlugin.getDefault().getBreakpointManager();
			IMarker markers [] = resource.findMarkers("com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker", false, IResource.DEPTH_ONE);
			IBreakpoint curBk = null;
			IMarker curBkMarker = null;
			int curLineNum = 0;
			int newLineNum = 0;
			
			for(i = 0; i < markers.length; i++)
			{
				curBk = bm.getBreakpoint(markers[i]);
	
				// Try to re-adjust curBk.
				curLineNum = ((VoiceXMLLineBreakpoint)curBk).getLineNumber();
				for(j = 0; j < newBkptLineNums.length; j++)
				{
					newLineNum = newBkptLineNums[j];				
					if(newLineNum == curLineNum)
					{
						// It's fine. There is an breakbale point on the same lineNum
						// as before.
						break;
					}
					else if(newLineNum > curLineNum)
					{
						// Well, the old breakpoint will have to shifted to this
						// newLineNum. But, will it conflict with another breakpoint?
						// no use continue anyway.
						if(VoiceXMLDebugModelPlugin.lineBreakpointExists(resource, newLineNum) == null)
						{ 
							curBkMarker = markers[i];
							curBkMarker.setAttribute(IMarker.LINE_NUMBER, new Integer(newLineNum));
							bm.fireBreakpointChanged(curBk);
						}
						else
						{ // Conflict. This breakpoint is unoccupiable !!!

							bm.removeBreakpoint(curBk, true);
						}
						break;
					}
				}
	
				if(j == newBkptLineNums.length ) 
				{
					// Have come to the end of the line. 
					// eg curBkLineNum = 100, newBkptLineNums = [1, 5, 99]
					// There is no breakable line at or after the breakpoint in the
					// new document, so remove the breakpoint.
					bm.removeBreakpoint(curBk, true);
				}
			}
			
		} catch (Exception e) {
			// breakpoints that could not be adjusted are left as they are
		}
	}
	
	/**
	 * <p>A document was unloaded on client side. This on the other hand means this document
	 * will not be reloaded/re-parsed.</p>
	 * 
	 * @param eventData
	 */
	public void msgDocUnloaded( Map eventData ) 
	{
		String documentID = (String) eventData.get("URI");

		return;
	}
	
	private void handleProxyEvent(DebugEvent de) 
	{
		int kind = de.getKind();
		int detail = de.getDetail();
		Object data = de.getData();

		switch(detail) {
			case IDebugEventConstants.DOCUMENT_LOADED:
				msgDocLoaded((Map)data);
				break;
			case IDebugEventConstants.DOCUMENT_UNLOADED:
				msgDocUnloaded((Map)data);
				break;
			default:
				break;
		}
	}

	public synchronized void handleDebugEvents(DebugEvent[] events) 
	{
		for(int i = 0; i < events.length; i++) 
		{
			Object sourceObj = events[i].getSource();
			int kind = events[i].getKind();
			int detail = events[i].getDetail();

			if(sourceObj instanceof IDebugProxy)
			{
				handleProxyEvent(events[i]);
			}
		}
	}
}
