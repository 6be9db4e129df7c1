/*
 * Labels workspace resources with their names and with icons. Projects and folders get shared
 * workbench images, and files get the icon of the first editor registered for the file's
 * extension. Editor icons are loaded from the declaring bundle and cached in the JFace image
 * registry, with a generic file image as the fallback.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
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
		// Assumes every element is an IResource; any other object fails with a ClassCastException.
		return ( (IResource) element ).getName();	
	}
	
	protected static Image getItemIcon(String ext)
	{
		if (ext != null)
        {
            IConfigurationElement defaultElement = null;
            // Scans contributions to the editors extension point in registry order; the first one
            // whose comma-separated extensions attribute contains ext wins.
            IConfigurationElement[] registryElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors");
            for (int cntr = 0; cntr < registryElements.length; ++cntr)
            {
                //
                //If there's not extensions attribute then move on
                if (registryElements[cntr].getAttribute("extensions") == null)
                    continue;
                //
                //If the extensions attribute doesn't match then move on
                if (!hasExtension(registryElements[cntr].getAttribute("extensions"), ext))
                    continue;
                defaultElement = registryElements[cntr];
                break;
            }
            if (defaultElement != null)
            {             
                String icon = defaultElement.getAttribute("icon");
                if (icon != null && icon.length() != 0)
                {
                    String namespace = defaultElement.getDeclaringExtension().getNamespace();
                    // The key joins this class name, the contributing bundle and the icon path,
                    // e.g. "...TreeLabelProvider:a.b/icons/v.gif", so each icon is created once
                    // and later lookups reuse the cached Image.
                    String key = TreeLabelProvider.class.getName() + ":" + namespace + "/" + icon;
                    ImageRegistry registry = JFaceResources.getImageRegistry();
                    Image image = registry.get(key);
                    if (image == null)
                    {
                        registry.put(key, ImageDescriptor.createFromURL(Platform.getBundle(namespace).getResource(icon)));
                        image = registry.get(key);
                    }
                    return image;
                }
            }
        }
		// Reached when ext is null, when no editor lists it, or when the matching editor has no
		// icon.
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}

	private static boolean hasExtension(String extensions, String ext)
	{
		// Entries are trimmed and compared case-sensitively, so "xml, vxml" matches "vxml" but not
		// "VXML".
		String[] parts = extensions.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().equals(ext))
				return true;
		return false;
	}
}
