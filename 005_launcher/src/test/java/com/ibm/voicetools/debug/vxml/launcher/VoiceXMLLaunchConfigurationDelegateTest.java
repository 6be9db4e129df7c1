/*
 * Checks that VoiceXMLLaunchConfigurationDelegate refuses a local-mode launch whose VoiceXML
 * source file does not exist. The launch configuration is a dynamic proxy over an attribute map,
 * and the test expects a CoreException whose status message is the delegate's localized
 * invalid-filename text.
 */
package com.ibm.voicetools.debug.vxml.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.Test;

public class VoiceXMLLaunchConfigurationDelegateTest {

	// a launch configuration that answers getAttribute from a map, or with the default
	static ILaunchConfiguration config(final Map attributes) {
		return (ILaunchConfiguration)Proxy.newProxyInstance(ILaunchConfiguration.class.getClassLoader(),
				new Class[] { ILaunchConfiguration.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getAttribute") && attributes.containsKey(args[0]))
							return attributes.get(args[0]);
						// A getAttribute key not in the map returns the caller's default, the
						// second argument; every other interface method returns null.
						return m.getName().equals("getAttribute") ? args[1] : null;
					}
				});
	}

	@Test
	public void missingVoiceXMLFileEndsInTheDelegatesMessage() throws Exception {
		Map attributes = new HashMap();
		attributes.put("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", Boolean.TRUE);
		attributes.put("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", "/no/such/dir/app.vxml");
		try {
			new VoiceXMLLaunchConfigurationDelegate().getBrowserURLfromConfig(config(attributes));
			fail("a missing file was launched");
		} catch (CoreException e) {
			// The expected text comes from the same message bundle, so the test does not depend on
			// the wording.
			assertEquals(VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"),
					e.getStatus().getMessage());
		}
	}
}
