/*
 * Serves as the base for WebSphere runtime collaborators whose subclasses supply the MBean type,
 * configuration id and descriptor file. init activates the MBean with this object as its
 * collaborator, and destroy deactivates it by configuration id. An AdminException is logged and
 * then rethrown wrapped in an MBeanException.
 */
package com.ibm.voice.server.common.sysmgmt;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.MBeanFactory;
import com.ibm.websphere.management.RuntimeCollaborator;
import com.ibm.websphere.management.exception.AdminException;

public abstract class MBeanWAS extends RuntimeCollaborator
{
    protected abstract String getMBeanType();
    protected abstract String getMBeanConfigId();
    protected abstract String getMBeanDescriptorFilename();

    public void			      init()
      throws MBeanException
    {
    	try
    	{
	      MBeanFactory mbfactory = AdminServiceFactory.getMBeanFactory();
	      mbfactory.activateMBean(getMBeanType(), this, getMBeanConfigId(), getMBeanDescriptorFilename());
    	}
  		catch (AdminException e)
  		{
        RAS.logger.exception(null, 4L, "MBeanWAS", "init", e);
  			throw new MBeanException(e);
  		}
    }

    public void			      destroy()
      throws MBeanException
    {
    	try
    	{
	      MBeanFactory mbfactory = AdminServiceFactory.getMBeanFactory();
	      // Deactivation finds the bean by configuration id, so getMBeanConfigId must return the
	      // value it returned at activation.
	      mbfactory.deactivateMBean(getMBeanConfigId());
    	}
  		catch (AdminException e)
  		{
        RAS.logger.exception(null, 4L, "MBeanWAS", "init", e);
  			throw new MBeanException(e);
  		}
    }
}
