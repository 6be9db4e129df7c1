package com.ibm.vxi.intp;

import com.ibm.vxi.srvc.tel.TelService;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 *  special object to implement the session variable and its subtree.
 *  it is a top-level scope-distinct JavaScript object that insures
 *  that the properties installed during construction are read-only.
 */
public class SessionVar extends ScriptableObject {

    SessionVar(Scriptable parent, HashMap hmap) {

        this(parent);

        // simplify work for scoping and binding

        Context cx = Context.enter();
        try {

            SessionVar connection = new SessionVar(parent);
            SessionVar local = new SessionVar(connection);
            SessionVar remote = new SessionVar(connection);
            SessionVar protocol = new SessionVar(connection);
            HashMap[] rvEntries = (HashMap[]) hmap.get(TelService.$redirect);
            String protocolName = (String) hmap.get(TelService.$protocol$name);
            Scriptable rvNodeSet = null;

            if ((rvEntries == null) || (protocolName == null)) {
                return; // bail out early
            }

            // Special Case - because $redirect is really a semantic Session Variable property.
            // we have to drop down to the level and actual build the Array property "redirect"
			rvNodeSet = cx.newArray(connection, rvEntries.length);

			// define the redirect property under connection
			defineProperty("connection", connection, SessionVar.RO);
			connection.defineProperty("protocol", protocol, SessionVar.RO);
			connection.defineProperty("local", local, SessionVar.RO);
			connection.defineProperty("remote", remote, SessionVar.RO);
			connection.defineProperty("aai", hmap.get(TelService.$aai),
					SessionVar.RO);
			connection.defineProperty("redirect", rvNodeSet, SessionVar.RO);
			// local specific
			local.defineProperty("uri", hmap.get(TelService.$local$uri),
					SessionVar.RO);
			// remote
			remote.defineProperty("uri", hmap.get(TelService.$remote$uri),
					SessionVar.RO);
			// protocol
			protocol.defineProperty("name", protocolName, SessionVar.RO);
			protocol.defineProperty("version", hmap
					.get(TelService.$protocol$version), SessionVar.RO);
			protocol
					.defineProperty(
							protocolName,
							Context
									.toObject(
											hmap
													.get("session.connection.protocol."
															+ protocolName),
											protocol), SessionVar.RO);
			// redirect
			for (int ndx = 0; ndx < rvEntries.length; ndx++) {
				SessionVar rrSet = new SessionVar(rvNodeSet);
				rvNodeSet.put(ndx, rvNodeSet, rrSet);
				rvNodeSet.put("uri", rrSet, rvEntries[ndx].get(SessionVar.$uri));
				rvNodeSet.put("si", rrSet, rvEntries[ndx].get(SessionVar.$si));
				rvNodeSet.put("pi", rrSet, rvEntries[ndx].get(SessionVar.$pi));
				rvNodeSet.put("reason", rrSet, rvEntries[ndx]
						.get(SessionVar.$reason));
				rrSet.sealObject();
			}
			// originator
			if (hmap.get(TelService.$originator).equals(
					hmap.get(TelService.$local$uri)))
				connection.defineProperty(SessionVar.$originator, local,
						SessionVar.RO);
			else
				connection.defineProperty(SessionVar.$originator, remote,
						SessionVar.RO);

			// -- remaining VXML items

			String[] items = (String[]) hmap.keySet().toArray(
					new String[hmap.size()]);
			SessionVar nodeSet = null;
			SessionVar node = null;
			StringTokenizer st = null;
			String s = null;

			for (int ndx = 0; ndx < items.length; ndx++) {
				s = items[ndx];
				if (!s.startsWith("session.")) // quick skip
					continue;
				if (s.startsWith("session.connection")
						&& !s.startsWith("session.connection.ccxml")) // skip connection
														// except ccxml
					continue;
				// for multi-tier items, build object trees by hand
				st = new StringTokenizer(s, ".");
				node = this; // top level varName
				while (st.hasMoreTokens()) {
					String item = st.nextToken();
					if (item.equals("session"))
						continue;
					if (st.hasMoreTokens()) {
						Object obj2 = node.get(item, node);
						if (obj2 == Scriptable.NOT_FOUND
								|| obj2 == null
								|| obj2 == UNDEFINED) {
							nodeSet = new SessionVar(node);
							node.defineProperty(item, nodeSet, SessionVar.RO);
						} else {
							nodeSet = (SessionVar) obj2;
						}
						node = nodeSet;
					} else {
						Object value = hmap.get(s);
						if (value != null)
							node.defineProperty(item, Context.toObject(value,
									node), SessionVar.RO);
					}
				}
			}
			// final cleanup
			connection.sealObject();
			protocol.sealObject();
			remote.sealObject();
			local.sealObject();
			sealObject();

        } finally {

            Context.exit();

        }
    }

    /**
     * utility constructor
     */
    private SessionVar(Scriptable parent) {
        setParentScope(parent);
    }

    /**
     * @see org.mozilla.javascript.ScriptableObject#put(java.lang.String,
     *      org.mozilla.javascript.Scriptable, java.lang.Object)
     */
    public void put(String item, Scriptable scope, Object value) {

        if (isSealed()) {
            throw new EvaluatorException("cannot add property to sealed object");
        }
        super.put(item, scope, value);

    }

    /**
     * @see org.mozilla.javascript.ScriptableObject#getClassName()
     */
    public String getClassName() {
        return "SessionVar";
    }

    /* -- declarations of unique "undefined" objects we may need */
    private final Object UNDEFINED = Context.getUndefinedValue();

    private static final int RO = ScriptableObject.READONLY;

    static private final String $uri = "uri";

    static private final String $pi = "pi";

    static private final String $si = "si";

    static private final String $reason = "reason";

    static private final String $originator = "originator";
}
