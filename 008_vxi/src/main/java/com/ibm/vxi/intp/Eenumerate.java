/*
 * Expands an enumerate element into prompts, one for each choice of the enclosing menu or option
 * of the enclosing field, taken from the context's current item. When the element has children, a
 * child variable scope is pushed, _dtmf and _prompt are set in it for each choice, and the
 * children are run to build the text. With no children, each choice's own text is spoken, followed
 * by a comma or, after the last, a full stop. Text is gathered in a StringBuffer, trimmed by the
 * private trim helper and passed to queuePrompt, and the caller's scope is restored in the finally
 * block.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.ArrayList;

/*
 * VXML element <enumerate>
 */
final class Eenumerate extends Node {
	/*
	 * set serial/version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * separator appended after each enumerated prompt but the last
	 */
	private static final char SEPERATOR_1 = ',';

	/*
	 * terminator appended after the last enumerated prompt
	 */
	private static final char SEPERATOR_2 = '.';

	/*
	 * @see Node#Node(short, short)
	 */
	Eenumerate() {
		super(ENUMERATE, (short) (EXECUTE_ITEM | OUTPUT_ITEM));
	}

	/*
	 * @see Node#exec(IContext)
	 */
	Object exec(IContext ic) throws CatchEvent {
		String dtmfVal = null;
		String promptVal = null;
		Object obj;
		Node[] opts = null;
		Node item;
		Node currItem;
		VarScope localScope = null;
		VarScope pscope = null;
		Logger log = SystemLogger.getLogger();
		VarScope scope = ic.getScope();
		Node curr = this;

		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50512, toStringTag());
		}

		try {
			// A new scope is created only when there are children to run, because only they can
			// read _dtmf and _prompt; otherwise localScope stays null and the default formatting
			// below is used.
			if (c != null) {
				/*
				 * create a new scope and set as child of current scope
				 */
				localScope = new Vscope();
				localScope.setParent(scope);

				/*
				 * set as current scope
				 */
				ic.setScope(localScope);
			}

			currItem = ic.getCurrItem();

			int opType;

			// A type 23 item is searched for children of type 5, and a type 13 item for children
			// of type 29; any other current item is a semantic error.
			if (currItem.type == MENU) {
				opType = CHOICE;
			} else if (currItem.type == FIELD) {
				opType = OPTION;
			} else {
				throw new CatchEvent("error.semantic",
						"<enumerate> can only be associated with <menu> or <field>.");
			}

			curr = currItem;
			opts = curr.c;
			ArrayList al = new ArrayList();

			for (int i = 0; i < opts.length; i++) {
				obj = opts[i];

				if (((Node) obj).type == opType) {
					al.add(opts[i]);
				}
			}

			if (al.size() < 1) {
				throw new CatchEvent("error.semantic",
						"<choice> or <option> does not exist.");
			}

			StringBuffer sb;

			for (int j = 0; j < al.size(); j++) {
				item = (Node) al.get(j);
				dtmfVal = item.getAttributeAsString(AttrType.A_DTMF);

				sb = new StringBuffer();
				if (item.c != null) {
					for (int i = 0; i < item.c.length; i++) {
						// Only type 99 children add to promptVal; their string forms are joined
						// and trimmed, so an item without any yields an empty string.
						if (item.c[i].type == CDATA) {
							sb.append(item.c[i]);
						}
					}
				}

				promptVal = sb.toString().trim();
				sb = new StringBuffer();

				if (localScope != null) {
					pscope = localScope;

					/*
					 * use the dtmf value if it is defined else undefined
					 */
					pscope
							.setValue("_dtmf", (dtmfVal != null) ? dtmfVal
									: Vscope.UNDEFINED);

					/*
					 * use the prompt value if it is defined else undefined
					 */
					pscope.setValue("_prompt", (promptVal.length() > 0) ? promptVal : Vscope.UNDEFINED);

					obj = null;

					/*
					 * execute the children of this element
					 */
					for (int i = 0; i < c.length; i++) {
						item = c[i];

						switch (item.type) {
						case AUDIO:
							String pmt;
							// Text gathered so far is queued before a type 2 child runs, so the
							// queued prompts keep document order.
							int len = sb.length();

							if (len > 0) {
								pmt = trim(sb);
								ic.queuePrompt(this, pmt);
								sb.delete(0, len);
							}
							item.exec(ic);
							break;
						case CDATA:
							sb.append(c[i]);
							break;
						case VALUE:
							sb.append(item.exec(ic));
							break;
						case ENUMERATE:
							throw new CatchEvent("error.semantic",
									"<enumerate> is not allowed within <enumerate>.");
						// Other children add their own string form to the buffer without being
						// executed.
						default:
							item.toString(sb);
						}
					}

				} else if (!promptVal.equals("")) {
					sb.append(promptVal);
					if (j < (al.size() - 1)) {
						sb.append(SEPERATOR_1);
					} else {
						sb.append(SEPERATOR_2);
					}
				}

				// Nothing is queued for a choice whose buffer ended up empty.
				if (sb.length() > 0) {
					ic.queuePrompt(this, trim(sb));
				}
			}
			if (localScope != null) {
				/*
				 * set the scope back to the parent
				 */
				ic.setScope(scope);
			}
		} finally {
			// Restores the caller's scope on the exception path as well, so a CatchEvent thrown
			// mid-loop cannot leave the local scope current.
			ic.setScope(scope);
		}

		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50512);
		}

		return null;
	}

	/*
	 * create prompt string
	 */
	private static final String trim(StringBuffer sb) {
		String promptStr = null;
		int ix = 0;
		int cx = sb.length();
		int lx = cx;

		// Characters at or below space, such as tabs and newlines, are skipped at both ends; for "
		// hi \n" ix becomes 2 and lx becomes 4, giving "hi". If every character is blank, the
		// buffer is returned unchanged instead of as an empty string.
		while (ix < cx) {
			if (sb.charAt(ix) > ' ')
				break;
			ix++;
		}
		while (ix < lx) {
			if (sb.charAt(lx - 1) > ' ')
				break;
			lx--;
		}

		if (ix < lx) {
			promptStr = sb.substring(ix, lx);
		} else {
			promptStr = sb.toString();
		}

		return promptStr;
	}
}
