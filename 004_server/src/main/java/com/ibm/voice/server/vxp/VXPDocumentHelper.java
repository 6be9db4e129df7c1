/*
 * Keeps a directory of debug copies of documents. The constructor wipes and recreates the root,
 * save writes each document to root plus key plus ".dbg", and destroy removes the whole tree.
 */
package com.ibm.voice.server.vxp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class VXPDocumentHelper {
	private static final String EXT = ".dbg";
	private String docRoot = null;
	private File docRootRef = null;
	
	VXPDocumentHelper(String docRoot) {
        	this.docRoot = docRoot;
	        this.docRootRef = new File(docRoot);
	
        	// The slash is added after docRootRef is built, so save can join root and key
        	// directly: with root "/tmp/x" and key "a", save writes "/tmp/x/a.dbg".
        	if (!this.docRoot.endsWith("/")) this.docRoot = this.docRoot+"/";  
		
		// The old tree is deleted first, so mkdirs then creates a fresh directory; if mkdirs
		// returns false, the constructor throws with the given path.
		if (docRootRef.isDirectory()) destroy(docRootRef);
		
		if (!docRootRef.mkdirs()) throw new IllegalArgumentException(docRoot);
	}
	
    File save(byte[] document, String key) throws IOException {
    	File docRef = null;
		
        FileOutputStream fos = null;
        try {
        	docRef = new File(docRoot + key +  EXT);
        	fos = new FileOutputStream(docRef);
	        fos.write(document);
    	    fos.close();
        	return docRef;
        } catch (IOException ioe) {
        	// Closes the stream after a failed write, then rethrows the original IOException.
        	if (fos != null) try {fos.close();} catch (IOException ignore) {}
			throw ioe;
        }
    }
	
	boolean destroy() {
		return destroy(docRootRef);
	}
	
	boolean destroy(File file) {
		return fileDelete(file);
	}
	
	/**
	 * Deletes children before their directory, since File.delete fails on a non-empty directory.
	 * Failures on children are ignored and only the directory's own result is returned; a path
	 * that is neither file nor directory gives false.
	 */
	private boolean fileDelete(File file) {
		if (file.isFile()) return file.delete();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; i++) {
				fileDelete(children[i]);
			}
			return file.delete();
		}
		return false;
	}

}
