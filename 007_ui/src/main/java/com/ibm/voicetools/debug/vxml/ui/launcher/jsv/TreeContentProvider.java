package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the projects of the workspace and the members
 * of projects and folders to a tree viewer.
 */

public class TreeContentProvider implements ITreeContentProvider {
	/**
	 * Gets the children of the specified object.
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object parentElement) {
		try {
			if (parentElement instanceof IProject)
				return ((IProject) parentElement).members();
			else if (parentElement instanceof IFolder)
				return ((IFolder) parentElement).members();
		} catch (Exception e) {
		}
	
		return null;
	}

	/**
	 * Returns the element itself as its parent.
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
		return element;
	}

	/**
	 * Returns whether the specified object has children.
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {
		try {
			if (element instanceof IProject) {
				if (((IProject) element).members().length > 0)
					return true;
				return false;
			} else if (element instanceof IFolder) {
				if (((IFolder) element).members().length > 0)
					return true;
				return false;
			}
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * Returns all projects in the workspace when the input is the
	 * workspace root; null otherwise.
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IWorkspaceRoot)
			return ((IWorkspaceRoot) inputElement).getProjects();
		return null;
	}

	/**
	 * Disposes any resources.
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * Called when the input changes.
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}
}
