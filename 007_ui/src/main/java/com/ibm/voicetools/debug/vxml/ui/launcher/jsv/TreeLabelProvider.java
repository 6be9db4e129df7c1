/*
 * Supplies names and icons for workspace resources shown in a tree. Projects and folders get the
 * workbench's shared images. A file gets the icon of the first registered editor whose extension
 * list includes the file's extension, or the generic file image if there is none. Editor icons are
 * created once for each plugin-namespace and icon-path key and kept in a static cache shared by
 * every instance.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class TreeLabelProvider extends LabelProvider
{
	/**
	 * Static, so all provider instances reuse the images created from editor icons instead of
	 * creating them again.
	 */
	private static final Map iconCache = new HashMap();
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element)
	{
		Image img = null;

		if (element instanceof IProject)
		{
			img = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT");
		}
		else if (element instanceof IFolder)
		{
			img = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER");
		}
		else if (element instanceof IFile)
		{
			img = getItemIcon(((IFile) element).getFileExtension());
		}
		else
		{
			img = super.getImage(element);
		}

		return img;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element)
	{
		// Assumes every element is an IResource; any other element fails the cast with a
		// ClassCastException.
		return ((IResource)element).getName();
	}

	protected static Image getItemIcon(String fileExtension)
	{
		Image returnValue = null;

		if (fileExtension != null)
		{
			// Obtain the registered editors
			IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors");

			IConfigurationElement currentEditor = null;

			for (int i = 0; i < elements.length; i++)
			{
				// Enumerate through finding one that supports the file extension
				if (elements[i].getAttribute("extensions") != null && Arrays.asList(elements[i].getAttribute("extensions").trim().split("\\s*,\\s*")).contains(fileExtension))
				{
					currentEditor = elements[i];
					break;
				}
			}

			if (currentEditor != null)
			{
				String iconName = currentEditor.getAttribute("icon");

				if (iconName != null && iconName.length() != 0)
				{
					// The namespace is part of the key because two plugins may use the same
					// relative icon path.
					String key = currentEditor.getDeclaringExtension().getNamespace() + "/" + iconName;
					returnValue = (Image) iconCache.get(key);
					if (returnValue == null)
					{
						returnValue = ImageDescriptor.createFromURL(Platform.getBundle(currentEditor.getDeclaringExtension().getNamespace()).getResource(iconName)).createImage();
						iconCache.put(key, returnValue);
					}
				}
			}
		}

		// Reached when the extension is null, no editor matches, or the matching editor declares
		// no icon.
		if (returnValue == null)
		{
			// Use the workbench default icon
			returnValue = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE");
		}

		return returnValue;
	}

}
