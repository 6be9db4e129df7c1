/*
 * Started by Activator for voice.hostcheck=debug. later waits on its own thread for a workbench
 * window, runs check, prints PASS or FAIL and closes the workbench. check makes three launches in
 * order from one working copy: debug, run, then debug of a missing file, each reusing the
 * attributes set before. Problems go through fail into failures and the check goes on; only a
 * debug launch that never suspends ends it early. find walks the variable tree, and
 * pressUntilTerminated sends keypad presses until the target ends.
 */
package com.ibm.voice.hostcheck;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import com.ibm.voicetools.debug.vxml.model.ECMAScriptExpression;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.sipclient.views.SIMPhone;

/**
 * voice.hostcheck=debug (run.sh --check-debug): in the workbench, against a running voice server and MRCP stand-in,
 * a Debug launch of a small document stops at a line breakpoint, shows its variables, evaluates an expression,
 * resumes, takes a DTMF digit from the SIM phone's keypad and ends with the call hung up; a Run launch of the same
 * document then plays through without stopping; a launch of a missing file fails with the delegate's message. Server address from voice.server.host/port (127.0.0.2:5070).
 */
class DebugCheck {

	static final String L = Activator.P + "launcher.";
	static final int LINE = 6;
	/**
	 * n is 6*7, so the check expects dialog.n = "42" at the breakpoint and n + 1 = "43". The field
	 * takes DTMF 1 or 2, and its filled block exits, which ends the session.
	 */
	static final String DOC = "<?xml version=\"1.0\"?>\n<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n"
			+ "<form>\n<var name=\"n\" expr=\"6*7\"/>\n<block>\n<log expr=\"n\"/>\n</block>\n<field name=\"d\">\n"
			+ "<grammar mode=\"dtmf\" version=\"1.0\" root=\"r\" xmlns=\"http://www.w3.org/2001/06/grammar\"><rule id=\"r\"><one-of><item>1</item><item>2</item></one-of></rule></grammar>\n"
			+ "<filled>\n<if cond=\"d == '1'\">\n<log>one</log>\n</if>\n<exit/>\n</filled>\n</field>\n</form>\n</vxml>\n";

	final List<String> failures = new ArrayList<>();

	static void later() {
		new Thread(() -> {
			try {
				// Polls every 500 ms, with no limit, until a workbench window exists.
				while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
					Thread.sleep(500);
				}
				DebugCheck c = new DebugCheck();
				try {
					c.check();
				} catch (Throwable t) {
					t.printStackTrace();
					c.failures.add(t.toString());
				}
				System.out.println(c.failures.isEmpty() ? "HOSTCHECK PASS (debug)" : "HOSTCHECK FAIL (debug): " + c.failures);
				IWorkbench wb = PlatformUI.getWorkbench();
				// close must run on the display thread, so it goes through syncExec.
				wb.getDisplay().syncExec(() -> wb.close());
			} catch (InterruptedException e) {
			}
		}, "hostcheck-debug").start();
	}

	void fail(String s) {
		System.out.println("HOSTCHECK  failed: " + s);
		failures.add(s);
	}

	void check() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hostcheck");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("app.vxml");
		if (!file.exists()) {
			file.create(new ByteArrayInputStream(DOC.getBytes()), true, null);
		}
		// as the editor's ruler action sets it
		VoiceXMLDebugModelPlugin.createLineBreakpoint(file, file.getFullPath().toString(), LINE, -1, -1, 0, true, null);

		// A working copy that is never saved; each launch below runs from it directly.
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(L + "voiceXMLConfig").newInstance(null, "hostcheck");
		wc.setAttribute(L + "MODE_LOCAL", true);
		wc.setAttribute(L + "VXML_SOURCE", file.getFullPath().toString());
		wc.setAttribute(L + "BREAK_ON_NEW_FILE", false);
		// not this host's address: a server the delegate does not start itself (run.sh started it)
		wc.setAttribute(L + "ATTR_WVS_IP_ADDRESS", System.getProperty("voice.server.host", "127.0.0.2"));
		// Integer.getInteger reads the property as an integer and gives 5070 when it is absent or
		// not a number.
		wc.setAttribute(L + "ATTR_WVS_PORT", Integer.getInteger("voice.server.port", 5070).intValue());

		System.out.println("HOSTCHECK  debug launch of " + file.getFullPath());
		ILaunch launch = wc.launch("debug", null);
		IDebugTarget target = launch.getDebugTarget();
		IThread thread = null;
		// Up to 120 polls of 500 ms, one minute, for a thread to suspend; the last suspended
		// thread found is kept.
		for (int i = 0; i < 120 && thread == null; i++) {
			Thread.sleep(500);
			for (IThread t : target.getThreads()) {
				if (t.isSuspended()) {
					thread = t;
				}
			}
		}
		if (thread == null) {
			fail("no suspended thread");
			return;
		}
		IStackFrame frame = thread.getTopStackFrame();
		System.out.println("HOSTCHECK  suspended: " + thread.getName() + " at " + frame.getName() + " line " + frame.getLineNumber());
		// Exactly one breakpoint must be the cause, the line breakpoint; stopping on a new file
		// was turned off above.
		if (frame.getLineNumber() != LINE || thread.getBreakpoints().length != 1) {
			fail("suspended at line " + frame.getLineNumber() + " with " + thread.getBreakpoints().length + " breakpoints");
		}
		// Searches the frame's scopes and two levels beneath them.
		String n = find(frame.getVariables(), "dialog.n", 0);
		if (!"42".equals(n)) {
			fail("variable dialog.n = " + n);
		}
		// Evaluated in the suspended target; a null value counts as a failure below.
		IValue value = new ECMAScriptExpression((VoiceXMLDebugTarget) target, "n + 1").getValue();
		System.out.println("HOSTCHECK  evaluate n + 1 = " + (value == null ? null : value.getReferenceTypeName() + " " + value.getValueString()));
		if (value == null || !"43".equals(value.getValueString())) {
			fail("evaluate n + 1");
		}
		// After resume, the document reaches the field and waits for a digit, which
		// pressUntilTerminated sends.
		thread.resume();
		if (!pressUntilTerminated(target, launch)) {
			fail("debug session not ended");
		}

		System.out.println("HOSTCHECK  run launch of " + file.getFullPath());
		launch = wc.launch("run", null);
		target = launch.getDebugTarget();
		// Up to 20 polls, ten seconds, for the run target to show a thread; the check goes on even
		// if none appears.
		for (int i = 0; i < 20 && target.getThreads().length == 0; i++) {
			Thread.sleep(500);
		}
		if (!pressUntilTerminated(target, launch)) {
			fail("run session not ended");
		}

		// Only the source changes. The delegate must refuse the launch with a CoreException, so a
		// normal return is a failure.
		wc.setAttribute(L + "VXML_SOURCE", "/hostcheck/missing.vxml");
		try {
			wc.launch("debug", null);
			fail("launch of a missing file");
		} catch (CoreException e) {
			System.out.println("HOSTCHECK  launch of a missing file: " + e.getStatus().getMessage());
		}
	}

	/** The value of the variable named name in the scopes' tree. */
	String find(IVariable[] vars, String name, int depth) throws Exception {
		// Depth first: each variable is printed, indented two spaces per level, tested, then
		// searched into before its next sibling.
		for (IVariable v : vars) {
			IValue value = v.getValue();
			System.out.println("HOSTCHECK  " + "  ".repeat(depth) + "variable " + v.getName() + " = " + value.getValueString());
			if (v.getName().equals(name)) {
				return value.getValueString();
			}
			// Descends only while depth < 2, so levels 0, 1 and 2 are searched; for example,
			// dialog.n under a scope at level 0 is found at level 1.
			String found = depth < 2 && value.hasVariables() ? find(value.getVariables(), name, depth + 1) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses 1 on the SIM phone's keypad every two seconds until the target ends (the document exits). */
	boolean pressUntilTerminated(IDebugTarget target, ILaunch launch) throws Exception {
		// label1 is a private static field of SIMPhone, read by reflection; get(null) works
		// because it is static.
		java.lang.reflect.Field f = SIMPhone.class.getDeclaredField("label1");
		f.setAccessible(true);
		Label key = (Label) f.get(null);
		// 30 rounds of 500 ms, about 15 seconds, before giving up with false.
		for (int i = 0; i < 30; i++) {
			for (IThread t : target.getThreads()) {
				// After resume no thread may suspend again, in either launch mode.
				if (t.isSuspended()) {
					fail("suspended again: " + t.getTopStackFrame().getLineNumber());
					return false;
				}
			}
			if (target.isTerminated()) {
				// Gives the launch manager half a second to remove the ended launch; success needs
				// both termination and removal.
				Thread.sleep(500);
				boolean removed = !java.util.Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunches()).contains(launch);
				System.out.println("HOSTCHECK  target terminated, launch removed " + removed);
				return removed;
			}
			// Presses on rounds 2, 6, 10 and so on: every two seconds, the first after about one
			// second.
			if (i % 4 == 2) {
				System.out.println("HOSTCHECK  SIM phone key 1");
				// SWT widgets may be touched only on their display thread; mouse down then up is
				// sent as a click would send it.
				key.getDisplay().syncExec(() -> {
					key.notifyListeners(SWT.MouseDown, new Event());
					key.notifyListeners(SWT.MouseUp, new Event());
				});
			}
			Thread.sleep(500);
		}
		return false;
	}
}
