/*
 * Shared base of the MRCP-backed services. It keeps the platform, locale and resource resolver,
 * and forwards property get and set to the platform. interrupt and release do nothing unless a
 * subclass overrides them.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.ResourceResolver;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;

import java.util.Locale;

/**
 * This class supports attributes and methods common to the services built on the MRCP Platform.
 * 
 * @see ASRServiceImpl
 * @see AudServiceImpl
 * @see CtrlServiceImpl
 */
abstract class BaseService implements MRCPService, Service {
    protected Locale locale;

	protected MRCPPlatform mrcpPlat;
	/**
	 * Null until setResourceResolver is called. Subclasses that resolve audio read this field
	 * directly.
	 */
	protected ResourceResolver rr;
	
	protected BaseService(MRCPPlatform mrcpPlat, Locale locale) {
		this.mrcpPlat = mrcpPlat;
		this.locale = locale;
	}

	public void setProperty(String name, String value) throws ServiceException, IllegalArgumentException {
		mrcpPlat.setProperty(name, value);
	}
	
	public String getProperty(String name) {
		return mrcpPlat.getProperty(name);
	}

    public Locale getLocale() {
    	return locale;
    }

	public void interrupt(boolean immediate) throws ServiceStateError {
	}
	
	public void setResourceResolver(ResourceResolver rr) {
		this.rr = rr;
	}
	
	public void release() {
	}
}
