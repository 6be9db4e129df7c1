/*
 * Stand-in for the VoiceXML source editor of the voice toolkit's editor plug-in (com.ibm.voicetools.editor.vxml),
 * which is not part of this project: a plain text editor for .vxml files.
 */
package com.ibm.voicetools.editor.vxml;

import org.eclipse.ui.editors.text.TextEditor;

public class StructuredTextEditorVXML extends TextEditor {
}
