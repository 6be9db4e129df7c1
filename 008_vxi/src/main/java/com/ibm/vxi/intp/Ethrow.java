/*
 * Models a throw element. setAttributes reads event, eventexpr, message and messageexpr and
 * enforces that exactly one event form and at most one message form is given. exec resolves the
 * event name and message, then always ends by throwing a CatchEvent instead of returning.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/*
 * Class that models the FIA <throw> element.
 */
final class Ethrow extends Node {

  static final long serialVersionUID = 5200L;

  String message = null;
  String messageexpr = null;

  String event;
  String eventexpr;

  Ethrow() {
    super(THROW, EXECUTE_ITEM);
    message = null;
    eventexpr = null;
    event = null;
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  String getAttributeAsString(short attr_id)
  throws IllegalArgumentException {
    switch (attr_id) {
    case AttrType.A_EVENT:
      return event;
    case AttrType.A_EVENTEXPR:
      return eventexpr;
    case AttrType.A_MESSAGE:
      return message;
    case AttrType.A_MESSAGEEXPR:
      return messageexpr;
    default:
      return super.getAttributeAsString(attr_id);
    }
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  void setAttributes(Attributes attrs) {
    event = attrs.getValue("event");
    eventexpr = attrs.getValue("eventexpr");
    message = attrs.getValue("message");
    messageexpr = attrs.getValue("messageexpr");
    // Exactly one of event and eventexpr is required; message and messageexpr are both optional
    // but may not appear together.
    if (event == null && eventexpr == null)
            throw new IllegalArgumentException("missing event/eventexpr value");
    if (event != null && eventexpr != null) {
            throw new IllegalArgumentException("event/eventexpr overloaded");
    }
    if (message != null && messageexpr != null) {
      throw new IllegalArgumentException(
          "message/messageexpr overloaded");
    }
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  Attr[] getAttributes() {
    return new Attr[] { new Attr("event", event),
        new Attr("eventexpr", eventexpr), new Attr("message", message),
        new Attr("messageexpr", messageexpr) };
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  Object exec(IContext u) throws CatchEvent {
    Logger logger = SystemLogger.getLogger();
    VarScope scope = u.getScope();

    if (SystemLogger.isEnabled(32))
      logger.log(32, 50538, toStringTag());

    breakBefore(u);

    // A literal event wins, and eventexpr is evaluated only when event is absent. messageexpr
    // takes precedence, so msg may be null when neither message form is set.
    final String id = null != event ? event : (String) scope.eval(eventexpr);
    final String msg = null != messageexpr ? (String) scope.eval(messageexpr)
        : message;

    if (SystemLogger.isEnabled(64))
      logger.log(64, 50538);
    
    // The interned name lets equal event names share one String instance; the log call above is
    // the last thing done before the throw.
    throw new CatchEvent(id.intern(), msg);
  }

}
