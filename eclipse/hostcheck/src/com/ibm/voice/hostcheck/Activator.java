/*
 * Runs a headless check of the host when voice.hostcheck is "create" or "verify". The "ui" and
 * "debug" modes, and a bare voice.showview request, go to ShowView and DebugCheck instead. start
 * registers a framework listener that, on the first start-level change, starts run on its own
 * thread. run calls check, prints one PASS or FAIL line from the collected failures, saves the
 * workspace, stops the framework and exits with 0 or 1. check records each problem through fail in
 * the shared failures list and goes on, so one run reports every fault. The breakpoint test needs
 * two runs on one workspace: "create" first, then "verify".
 */
package com.ibm.voice.hostcheck;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import java.util.Map;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;

/**
 * Checks the host headless when the system property voice.hostcheck is set ("create" or "verify"): every bundle
 * resolved, the plug-ins started, their extensions registered, and a line breakpoint kept across two runs on the
 * same workspace ("create" sets it, "verify" finds it restored). Prints HOSTCHECK PASS/FAIL and exits 0/1.
 */
public class Activator implements BundleActivator {

	/**
	 * Common prefix of the debug plug-ins' bundle ids, from which the plug-in list, the extension
	 * table, the marker types and the launch type ids are built.
	 */
	static final String P = "com.ibm.voicetools.debug.vxml.";
	/**
	 * Each of these must resolve and reach ACTIVE when started; a bundle that cannot be found
	 * becomes a failure, not an exception.
	 */
	static final String[] PLUGINS = { "com.ibm.voicetools.sipclient", P + "runtime", P + "model", P + "launcher",
			P + "ui", "com.ibm.voicetools.engines.mrcp", "com.ibm.voicetools.editor.vxml", "com.ibm.voicetools.stubs",
			"com.ibm.voice.server.lib" };
	// extension point, contributing bundle, class attribute's element
	static final String[][] EXTENSIONS = {
			{ "org.eclipse.core.resources.markers", P + "model" },
			{ "org.eclipse.debug.core.breakpoints", P + "model" },
			{ "org.eclipse.debug.core.launchConfigurationTypes", P + "launcher" },
			{ "org.eclipse.debug.ui.launchConfigurationTabGroups", P + "ui" },
			{ "org.eclipse.debug.ui.launchConfigurationTypeImages", P + "ui" },
			{ "org.eclipse.debug.ui.debugModelPresentations", P + "ui" },
			{ "org.eclipse.ui.editorActions", P + "ui" },
			{ "org.eclipse.ui.actionSets", P + "ui" },
			{ "org.eclipse.ui.actionSets", P + "runtime" },
			{ "org.eclipse.ui.views", "com.ibm.voicetools.sipclient" },
			{ "org.eclipse.ui.editors", "com.ibm.voicetools.editor.vxml" } };
	/**
	 * Suffixes of marker types under the model bundle's id; each must be a subtype of the debug
	 * breakpoint marker.
	 */
	static final String[] MARKERS = { "VoiceXMLLineBreakpointMarker", "VoiceXMLNewFileBreakpointMarker",
			"VoiceXMLVarModBreakpointMarker", "VoiceXMLConditionBreakpointMarker" };

	/**
	 * Filled by fail and by run's catch; empty at the end means PASS and exit code 0.
	 */
	final List<String> failures = new ArrayList<>();
	/**
	 * Keeps a second start-level event from starting a second check thread.
	 */
	boolean started;

	public void start(BundleContext context) {
		String mode = System.getProperty("voice.hostcheck");
		if ("ui".equals(mode)) {
			ShowView.later("com.ibm.voicetools.sipclient.views.SIMPhone", true);
		} else if ("debug".equals(mode)) {
			DebugCheck.later();
		} else if (System.getProperty("voice.showview") != null) {
			ShowView.later(System.getProperty("voice.showview"), false);
		}
		// The "ui" and "debug" checks run from the threads started above, and with no mode at all
		// only the optional view is opened, so none of these reach the headless check.
		if (mode == null || mode.equals("ui") || mode.equals("debug")) {
			return;
		}
		// the start level rises after this bundle started; check once it is reached
		context.addFrameworkListener(e -> {
			if (e.getType() == FrameworkEvent.STARTLEVEL_CHANGED && !started) {
				started = true;
				// Its own thread, so the listener returns at once while run works and then blocks
				// in waitForStop.
				new Thread(() -> run(context, mode), "hostcheck").start();
			}
		});
	}

	public void stop(BundleContext context) {
	}

	void run(BundleContext context, String mode) {
		try {
			// Any throwable from check becomes one more failure, so the result line is still
			// printed.
			check(context, mode);
		} catch (Throwable t) {
			t.printStackTrace();
			failures.add(t.toString());
		}
		System.out.println(failures.isEmpty() ? "HOSTCHECK PASS (" + mode + ")" : "HOSTCHECK FAIL (" + mode + "): " + failures);
		try {
			// Saved before stopping so that the breakpoint set in "create" mode is on disk for the
			// "verify" run.
			ResourcesPlugin.getWorkspace().save(true, null);
			// Bundle 0 is the system bundle, which is the Framework itself; stopping it stops
			// every other bundle.
			Framework fw = (Framework) context.getBundle(0);
			fw.stop();
			// Waits at most 60000 ms, one minute.
			fw.waitForStop(60000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached even if saving or stopping threw; the exit code depends only on failures.
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	void fail(String s) {
		System.out.println("HOSTCHECK  failed: " + s);
		failures.add(s);
	}

	void check(BundleContext context, String mode) throws Exception {
		// A bundle still in INSTALLED state was never resolved.
		for (Bundle b : context.getBundles()) {
			if (b.getState() == Bundle.INSTALLED) {
				fail("unresolved " + b.getSymbolicName());
			}
		}
		for (String id : PLUGINS) {
			Bundle b = Platform.getBundle(id);
			if (b == null) {
				fail("missing or unresolved bundle " + id);
				continue;
			}
			try {
				// A start exception is only printed; the ACTIVE test below turns it into a
				// failure.
				b.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (b.getState() != Bundle.ACTIVE) {
				fail("not active " + id);
			}
		}
		for (String[] x : EXTENSIONS) {
			int n = 0;
			for (IExtension ext : Platform.getExtensionRegistry().getExtensionPoint(x[0]).getExtensions()) {
				// Only extensions from the expected bundle count, and n counts them, so a point
				// with none from that bundle fails.
				if (!ext.getContributor().getName().equals(x[1])) {
					continue;
				}
				n++;
				Bundle b = Platform.getBundle(x[1]);
				for (IConfigurationElement el : ext.getConfigurationElements()) {
					// True for points whose id contains ".ui.":
					// "org.eclipse.debug.ui.launchConfigurationTabGroups" gives true,
					// "org.eclipse.debug.core.breakpoints" gives false.
					loadClasses(b, el, x[0].contains(".ui."));
				}
			}
			if (n == 0) {
				fail("no " + x[0] + " from " + x[1]);
			}
		}
		for (String id : new String[] { "voiceXMLConfig", "voiceXMLJavaServerPageConfig" }) {
			ILaunchConfigurationType t = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(P + "launcher." + id);
			if (t == null || !t.supportsMode("debug")) {
				fail("launch type " + id);
				continue;
			}
			// Asks for delegates of the debug mode; the first one must produce its delegate
			// object.
			ILaunchDelegate[] d = t.getDelegates(Set.of("debug"));
			if (d.length == 0 || d[0].getDelegate() == null) {
				fail("launch delegate of " + id);
			}
		}
		for (IConfigurationElement el : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.debug.core.breakpoints")) {
			// Only contributions whose marker type lies under the model bundle are instantiated,
			// through the class named by their class attribute.
			if (el.getAttribute("markerType").startsWith(P + "model.")
					&& !(el.createExecutableExtension("class") instanceof IBreakpoint)) {
				fail("breakpoint class " + el.getAttribute("class"));
			}
		}
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		for (String m : MARKERS) {
			// Each test creates a marker on the workspace root; all of them are deleted right
			// after.
			if (!ws.getRoot().createMarker(P + "model." + m).isSubtypeOf(IBreakpoint.BREAKPOINT_MARKER)) {
				fail("marker type " + m);
			}
		}
		// A null type with subtypes included and depth zero removes every marker on the root,
		// those made above included.
		ws.getRoot().deleteMarkers(null, true, 0);
		IProject project = ws.getRoot().getProject("hostcheck");
		IFile file = project.getFile("hello.vxml");
		// In "verify" mode nothing is created; the project, the file and the breakpoint must come
		// back from the saved workspace.
		if (mode.equals("create")) {
			if (!project.exists()) {
				project.create(null);
			}
			project.open(null);
			if (!file.exists()) {
				file.create(new ByteArrayInputStream("<vxml version=\"2.0\">\n<form>\n<block>hello</block>\n</form>\n</vxml>\n".getBytes()), true, null);
			}
			// the model bundle's factory, called as the UI's ruler action calls it
			Platform.getBundle(P + "model").loadClass(P + "model.VoiceXMLDebugModelPlugin")
					.getMethod("createLineBreakpoint", org.eclipse.core.resources.IResource.class, String.class, int.class,
							int.class, int.class, int.class, boolean.class, Map.class)
					.invoke(null, file, file.getLocationURI().toString(), 3, -1, -1, 0, true, null);
		}
		// Searches all breakpoints of the model's id by class name, resource and line, so a
		// breakpoint left from an earlier run also counts.
		boolean found = false;
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(P + "model")) {
			if (bp.getClass().getName().equals(P + "model.breakpoints.VoiceXMLLineBreakpoint")
					&& file.equals(bp.getMarker().getResource()) && ((ILineBreakpoint) bp).getLineNumber() == 3) {
				found = true;
			}
		}
		if (!found) {
			fail("line breakpoint on " + file.getFullPath() + " (" + mode + ")");
		}
	}

	// classes of workbench extensions are only looked up: loading them activates org.eclipse.debug.ui, which
	// needs a running workbench
	void loadClasses(Bundle b, IConfigurationElement el, boolean ui) {
		// Both attributes are checked, at this element and at each descendant through the
		// recursion below.
		for (String a : new String[] { "class", "delegate" }) {
			String c = el.getAttribute(a);
			if (c != null) {
				try {
					// For UI points only the class file is looked for in the bundle: a.b.C becomes
					// a/b/C.class; a missing file is reported as a ClassNotFoundException.
					if (ui && b.getResource(c.replace('.', '/') + ".class") == null) {
						throw new ClassNotFoundException(c);
					} else if (!ui) {
						// Any error from loading, linkage errors included, is caught below as a
						// Throwable and becomes a failure.
						b.loadClass(c);
					}
				} catch (Throwable e) {
					fail("class " + c + " of " + b.getSymbolicName() + ": " + e);
				}
			}
		}
		for (IConfigurationElement k : el.getChildren()) {
			loadClasses(b, k, ui);
		}
	}
}
