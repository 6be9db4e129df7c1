/*
 * Supplies a workspace tree for a JFace viewer. The roots are the projects of an IWorkspaceRoot
 * input, projects and folders expand to their member resources, and any other element, such as a
 * file, is a leaf.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider
{
	public Object[] getChildren(Object parentElement)
	{
		try
		{
			if(parentElement instanceof IProject)
			{
				return ((IProject)parentElement).members();			
			}
			else if (parentElement instanceof IFolder)
			{			
				return ((IFolder)parentElement).members();
			}				
		}
		catch(Exception e)
		{
			return null;
		}		
		return null;
	}

	public Object getParent(Object element)
	{
		return element;
	}

	public boolean hasChildren(Object element)
	{
		try
		{
			if(element instanceof IProject)
			{
				if ( ((IProject)element).members().length > 0)
					return true;
				else
					return false;				
			}
			else if (element instanceof IFolder)
			{			
				if ( ((IFolder)element).members().length > 0)
					return true;
				else
					return false;
			}				
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}
	
	public Object[] getElements(Object inputElement)
	{
		// Inputs other than the workspace root produce null.
		if(inputElement instanceof IWorkspaceRoot)
			return ((IWorkspaceRoot)inputElement).getProjects();
		else
			return null;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{		
	}
	

}
