/*
 * Adapts the recognition service interface onto a shared MRCPPlatform. The constructor creates a
 * recognizer for the locale, and release destroys that recognizer again. Grammar add, remove,
 * enable and disable calls pass straight to the platform. Listening control, commitChanges, the
 * bulk enable and disable calls, and setMediaInputStreamURI are empty, so they return without
 * effect. Inline grammar text is the only input transformed here: it is encoded to bytes before
 * reaching the platform.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.Grammar;
import com.ibm.vxi.srvc.GrammarException;
import com.ibm.vxi.srvc.GrammarFormatException;
import com.ibm.vxi.srvc.ResourceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.asr.ASRService;

import java.io.UnsupportedEncodingException;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This class implements the ASRService interface. This class translates the 
 * ASRService calls into the methods of the MRCPPlatform.
 * 
 * @see com.ibm.vxi.srvc.asr.ASRService
 */
public final class ASRServiceImpl extends BaseService implements ASRService  {
	
	
	// The constructor is responsible to create all necessary resources in the MRCP Platform.
	public ASRServiceImpl(MRCPPlatform mrcpPlat, Locale locale) throws ServiceUnavailableException {
        super(mrcpPlat, locale);
		// This runs after super has stored the platform and locale. If it throws, the constructor
		// fails and no instance exists for release to be called on.
		mrcpPlat.createRecognizer(locale);
	}
	
	
	// Do nothing.
	public void startListening() throws ServiceStateError {
	}
	
	// Do nothing.
	public void stopListening() throws ServiceStateError {
	}


    /**
	  *Sets the listener of global reject events for this resource
	  *@param l The listener
	  */
	public void setGlobalRejectListener(EventListener l) {
        mrcpPlat.setGlobalRejectionListener(l);
	}


    /**
     *Adds a grammar to the recognizer. An inline grammar is converted to
     *bytes using the configured charset.
     *@param base The base URI
     *@param uri The grammar URI
     *@param igrammar The inline grammar, may be null
     *@return The added grammar
     *@exception GrammarFormatException Description of the Exception
     *@exception GrammarException Description of the Exception
     */
    public Grammar addGrammar(String base, String uri, String igrammar, float weight, String type, Hashtable resourceInfo, EventListener l, String parms, long maxAge, long maxStale, long fetchTimeout)
           throws ServiceStateError, GrammarException, GrammarFormatException, ResourceException {

		// Both stay null when there is no inline grammar, so the platform receives null bytes and
		// a null charset along with base and uri.
		byte[] grammar = null;
		String charset = null;

		if(igrammar != null) {
	    	try {
				// The charset is read from the com.ibm.voice.server.vc.charset setting on every
				// inline add. The same name is forwarded with the bytes.
				charset = Settings.get("com.ibm.voice.server.vc.charset");
              	grammar = igrammar.getBytes(charset);
	    	}
            catch (UnsupportedEncodingException e) {
				// An unknown charset name is reported as a ResourceException that names the
				// charset, with the encoding exception kept as its cause.
				throw new ResourceException("Unable to convert inline to:" + charset, e);
			}
		}
		// The platform call receives the locale given at construction, null for the resource info,
		// and a literal 0 after the listener, whatever the caller passed.
		return mrcpPlat.addGrammar(base, uri, grammar, charset, locale, weight, type, null, l, 0, maxAge, maxStale, fetchTimeout);
    }


    /**
     *Removes a grammar from the recognizer.
     *@param g The grammar to remove
     *@exception GrammarException Description of the Exception
     */
    public void removeGrammar(Grammar g) throws GrammarException, ServiceStateError {
		mrcpPlat.removeGrammar(g);
    }

    /**
     *Commits grammar changes. Does nothing.
     */
    public void commitChanges() throws GrammarException, ServiceStateError, UnsupportedLanguageError {
    }

	/**
     * Enable all grammars.
     */
    public void enableGrammars() throws ServiceStateError {
    }

    /**  
     * Disable all grammars.
     */
    public void disableGrammars() throws ServiceStateError {
    }
	
    /**
     * Enable the grammar.
     * @param g The grammar is enabled.
     */
    public void enableGrammar(Grammar g) throws ServiceStateError {
        mrcpPlat.enableGrammar(g);
    }

    /**
     * Disable the grammar.
     * @param g The grammar is disabled.
     */
    public void disableGrammar(Grammar g) throws ServiceStateError {
        mrcpPlat.disableGrammar(g);
    }

	/**
     * Releases this the resources
     */
    public void release() {
        // Destroys the recognizer for the same locale the constructor created it for. No flag is
        // kept, so the platform call runs on every release.
        mrcpPlat.destroyRecognizer(locale);
      }

	/**
     * Sets the Audio In MRL
     * @param audioInURI the Audio In URI
     */
    public void setMediaInputStreamURI(String audioInURI) { 
	}
    
}
