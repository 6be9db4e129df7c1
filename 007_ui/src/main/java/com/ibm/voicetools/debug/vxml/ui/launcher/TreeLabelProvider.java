package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class TreeLabelProvider extends LabelProvider
{
	
	public Image getImage(Object element)
	{
		if ( element instanceof IProject)
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
		else if ( element instanceof IFolder)
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);			
		else if ( element instanceof IFile)
			return getItemIcon(((IFile)element).getFileExtension());
		else
			return super.getImage(element);
	}
	
	public String getText(Object element)
	{		
		return ( (IResource) element ).getName();	
	}
	
	protected static Image getItemIcon(String ext)
	{
		if (ext != null)
        {
            IConfigurationElement defaultElement = null;
            IConfigurationElement[] registryElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors");
            for (int cntr = 0; cntr < registryElements.length; ++cntr)
            {
                //
                //If there's not extensions attribute then move on
                if (registryElements[cntr].getAttribute("extensions") == null)
                    continue;
                //
                //If the extensions attribute doesn't match then move on
                if (registryElements[cntr].getAttribute("extensions").indexOf(ext) == -1)
                    continue;
                defaultElement = registryElements[cntr];
                break;
            }
            if (defaultElement != null)
            {             
                String icon = defaultElement.getAttribute("icon");
                if (icon != null && icon.length() != 0)
                    return ImageDescriptor.createFromURL(Platform.getBundle(defaultElement.getDeclaringExtension().getNamespace()).getResource(icon)).createImage();
            }
        }
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}
}
