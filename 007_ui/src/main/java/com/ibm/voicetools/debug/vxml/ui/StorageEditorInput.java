/*
 * Wraps a URLStorage as an editor input whose name, tooltip and identity all come from the
 * storage. Two inputs are equal when their storages' full paths print the same text.
 */
package com.ibm.voicetools.debug.vxml.ui;

import com.ibm.voicetools.debug.vxml.model.URLStorage;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input for a document the voice browser loaded that is not a workspace file.
 */
public class StorageEditorInput extends PlatformObject implements IStorageEditorInput {

	private URLStorage fStorage;

	public StorageEditorInput(URLStorage storage) {
		fStorage = storage;
	}

	public IStorage getStorage() {
		return fStorage;
	}

	/**
	 * Always reports that it exists, whatever the storage holds.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return fStorage.getName();
	}

	/**
	 * No persistable element, so the input is not saved and restored with the workbench.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return fStorage.getFullPath().toString();
	}

	/**
	 * Equality and hashCode both use the full-path text, which keeps them consistent for
	 * hash-based collections.
	 */
	public boolean equals(Object object) {
		return object instanceof StorageEditorInput && getToolTipText().equals(((StorageEditorInput)object).getToolTipText());
	}

	public int hashCode() {
		return getToolTipText().hashCode();
	}
}
