package com.ibm.vxi.srvc;

import java.util.EventListener;
import java.util.Hashtable;

/**
 * <code>GrammarProcessor</code> is the base interface common to
 * the <code>AsrService</code> and <code>TelService</code> interfaces.
 * This interface defines general grammar handling capabilities intended
 * for but not restricted to use in the <i>Voice</i> Environment.
 * Extends <code>Resolveable</code>.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface GrammarProcessor extends Resolveable {

  /**
   * Start the listening process for active grammars.
   *
   * @throws ServiceStateError if the service is not in the IDLE state.
   */
  public void startListening() throws ServiceStateError;

  /**
   * Stop the listening process.
   *
   * @throws ServiceStateError if the service is not in the LISTENING state.
   */
  public void stopListening() throws ServiceStateError;

  /**
   * Set global grammar listener. This listener listens to all grammars 
   * within this GrammarProcessor. It's construction is server specific. It is used to
   * implement the <noinput> and <nomatch> events. This listener does not replace
   * listeners attached to individual grammars. 
   * @param listener listener that listens to all grammars.
   */
  public void setGlobalRejectListener(EventListener listener);

  /**
   * Add a grammar to the set of grammars.
   *
   * @return the added grammar.
   * @throws ServiceStateError if the instance has not been locked.
   * @throws GrammarException if the URI is not addressable.
   * @throws GrammarFormatException if the grammar format is not recognized.
   */  
  public Grammar addGrammar(String uri, String type, String subtype, 
    float weight, String mode, Hashtable siSpec, EventListener listener, 
    String contentBase, long fetchTimeout, long fetchAge,long maxAge)
  throws ServiceStateError, GrammarException, GrammarFormatException,
  ResourceException;

  /**
   * Remove a grammar from the set of grammars.
   *
   * @param grammar the grammar to remove.
   */
  public void removeGrammar(Grammar grammar) 
  throws GrammarException, ServiceStateError;

  /**
   * Commit changes to the set of grammars.
   *
   * @throws GrammarException if a previously added grammar failed to compile.
   * @throws ServiceStateError if a grammar was in the FENCE state being removed.
   * @throws UnsupportedLanguageError grammar supports unsupported language.
   */
  public void commitChanges() 
   throws GrammarException, ServiceStateError, UnsupportedLanguageError;

  /**
   * Enable grammars.
   * @throws ServiceStateError transition error.
   */
  public void enableGrammars() 
  throws ServiceStateError;

  /**
   * Disable grammars.
   * @throws ServiceStateError transition error.
   */
  public void disableGrammars()
  throws ServiceStateError;

  /**
   * Enable actives track a particular grammar.
   * @param grammar to use for updating enabled actives.
   * @throws ServiceStateError transition error.
   */
  public void enableGrammar(Grammar grammar)
   throws ServiceStateError;

  /**
   * Disable actives whose native mode triggered.
   * @param grammar triggered.
   * @throws ServiceStateError transition error.
   */
  public void disableGrammar(Grammar grammar)
   throws ServiceStateError;

}
