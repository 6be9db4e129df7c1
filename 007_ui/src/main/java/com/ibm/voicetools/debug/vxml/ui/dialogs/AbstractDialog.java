package com.ibm.voicetools.debug.vxml.ui.dialogs;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the debugger's dialogs: a dialog with a status line that enables OK only for a valid entry.
 */
public abstract class AbstractDialog extends StatusDialog {

	public AbstractDialog(Shell parent) {
		super(parent);
	}
}
