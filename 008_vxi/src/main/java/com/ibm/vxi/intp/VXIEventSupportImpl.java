package com.ibm.vxi.intp;

import com.ibm.vxi.utils.LogConstants;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;
import com.ibm.vxi.vxmlev.BrowserEventListener;
import com.ibm.vxi.vxmlev.DocumentEv;
import com.ibm.vxi.vxmlev.DocumentLoadedEv;
import com.ibm.vxi.vxmlev.DocumentUnloadedEv;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the VXIEventSupport interface that is a callback object for 
 * browser events.
 * 
 *
 */
public class VXIEventSupportImpl implements VXIEventSupport, LogConstants
{
  ////////////////////////////////////////////////////////////////////////////
  //                   Data Members    
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Inner class storing DocumentEv list entry
   */
   static class DocumentEntry
   {
     DocumentEv docEv;
     int count;
     
     DocumentEntry(DocumentEv docEv)
     {
       this.docEv=docEv;
       count=1;
     }
   }

  protected final Logger l = SystemLogger.getLogger();
  protected BrowserEventListener listener;
  protected VXISession session;
  private HashMap docsLoaded = new HashMap();

  ////////////////////////////////////////////////////////////////////////////
  //                   Constructor
  ////////////////////////////////////////////////////////////////////////////
  
  VXIEventSupportImpl(BrowserEventListener listener)
  {
    this.listener=listener;
    if(listener==null)
    {
      throw new NullPointerException("ERROR: listener==null");
    }
  }
  
  ////////////////////////////////////////////////////////////////////////////
  //                  VXIEventSupport Methods    
  ////////////////////////////////////////////////////////////////////////////
  
  public final void browserStarted(VXISession session)
  {
    if(SystemLogger.isEnabled(96))
      l.log(32, 40000);

    this.session=session;
    listener.browserStarted();
    
    if(SystemLogger.isEnabled(96))
      l.log(64, 40000);
  }

  public final void browserStopped()
  {
    if(SystemLogger.isEnabled(96))
      l.log(32, 40001);
    
    DocumentEntry[] documentEntries=getAllDocuments();

    if(documentEntries!=null)
    {
      for(int i=0; i<documentEntries.length; i++)
      {
        for(int j=0, n=documentEntries[i].count; j<n; j++)
        {
          documentUnloaded((VXMLDocument) documentEntries[i].docEv.getSource());
        }
      }
    }

    listener.browserStopped();
    
    if(SystemLogger.isEnabled(96))
      l.log(64, 40001);
  }

  public final void documentLoaded(VXMLDocument document, Fetchable fetchable)
  {
    if(SystemLogger.isEnabled(96))
      l.log(32, 40002, " [uid="+document.uid+"]"+fetchable);

    DocumentEv ev=newDocumentLoadedEv(document, fetchable);

    //Exceptions thrown by the listener are logged and otherwise ignored.

    try
    {
      listener.documentLoaded(ev);
    }
    catch(Throwable e)
    {
      l.log(1, 40002, e);
    }

    putDocument(document, ev);

    if(SystemLogger.isEnabled(96))
      l.log(64, 40002);
  }

  public void breakpoint(Node n)
  {
  }

  public void saveDocumentDebug(VXMLDocument d, VXMLDocumentDebug dd)
  {
  }

  public final void documentUnloaded(VXMLDocument document, Fetchable f)
  {
    //Nothing is known about a null document, so there is nothing to unload.
    if(document!=null)
    {
      documentUnloaded(document);
    }
  }
  
  private final void documentUnloaded(VXMLDocument document)
  {
    boolean isLoggingEvent=SystemLogger.isEnabled(96);

    if(isLoggingEvent)
      l.log(32, 40003, " [uid="+document.uid+"]");

    DocumentEntry entry=removeDocument(document);

    //If entry is null, it should not have happened
    if(entry==null)
    {
      l.log(1, 41000, " [uid="+document.uid+"]");
    }
    else
    {
      //Detailed trace of the unloaded entry
      if(isLoggingEvent)
        l.log(96, 41007, 
              " [uid="+document.uid+"][count="+entry.count
              +"][uri="+entry.docEv.getDocumentURI()+"]");

      //Exceptions thrown by the listener are logged and otherwise ignored.

      try
      {
        listener.documentUnloaded(new DocumentUnloadedEv(document, entry.docEv));
      }
      catch(Throwable e)
      {
        l.log(1, 40003, e);
      }
    }

    if(isLoggingEvent)
      l.log(64, 40003);
  }

  ////////////////////////////////////////////////////////////////////////////
  //                  Protected Methods    
  ////////////////////////////////////////////////////////////////////////////

  protected DocumentEv newDocumentLoadedEv(VXMLDocument document, Fetchable f)
  {
    return new DocumentLoadedEv(document, document.uid, f.fetchuri, null, null, null);
  }

  /**
   * Puts the document info in the loaded docs list. Notice that the map is 
   * keyed on the document UID rather than the VXMLDocument object.
   *  
   * @param doc the VXMLDocument object
   * @param ev the DocumentEv generated for documentLoaded
   */
  protected final void putDocument(VXMLDocument doc, DocumentEv ev)
  {
    DocumentEntry entry = getDocument(doc);
    
    if(entry == null)
    {
      entry = new DocumentEntry(ev) ;
      docsLoaded.put(new Integer(doc.uid), entry) ;
    }
    else
    {
      //The same document is loaded again; count the extra load.
      entry.count++;
    }
  }
  
  protected final DocumentEntry getDocument(VXMLDocument doc)
  {
    return (DocumentEntry) docsLoaded.get(new Integer(doc.uid)) ;
  }
  
  protected final DocumentEntry removeDocument(VXMLDocument doc)
  {
    DocumentEntry entry = getDocument(doc) ;
    
    if(entry != null)
    {
      if(--entry.count <= 0)
      {
        docsLoaded.remove(new Integer(doc.uid)) ;
      }
    }
    return entry ;
  }

  /**
   * If there is an array store exception, it is not thrown to the 
   * caller. On failure, the error and the problem are logged and null is
   * returned. 
   * 
   * Notice that after logging the error, the entries are always removed (for 
   * recovery).
   *  
   * @return the loaded document entries, or null if there are none
   */
  protected final DocumentEntry[] getAllDocuments()
  {
    DocumentEntry[] entries;

    if(docsLoaded.size()==0)
      return null;
    
    entries=null;
    Collection set=docsLoaded.values();
        
    try
    {
      entries = (DocumentEntry[]) set.toArray(new DocumentEntry[set.size()]);
    }
    catch(ArrayStoreException e)
    {
      //Log error
      l.log(1, 41001, e);
      
      //Trace the set
      int i=0;
      
      Iterator it=set.iterator();
      Object o=null;
      String prefix=null;
      
      while(it.hasNext())
      {
        o=it.next();
        
        prefix="Entry ["+i+"] ";
        
        l.log(4, prefix+"Class = "+o.getClass().getName());
        l.log(4, prefix+"Data = "+o.toString());
        
        i++;
        
        //Remove it for recovery
        it.remove();
      }
    }
    
    return entries;
  }
}
