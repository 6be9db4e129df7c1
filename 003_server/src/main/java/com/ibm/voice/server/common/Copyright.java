package com.ibm.voice.server.common;

/**
 * Holds the copyright notice text.
 */
public interface Copyright 
{
    /**
     * Built from joined literals, with embedded newlines so the notice prints over several lines.
     */
    public static final String IBM_FULL =
			"Licensed Materials - Property of IBM\n\n" 
		+	"\"Restricted Materials of IBM\"\n\n" 
		+	"5724-I04\n\n" 
		+	"(C) Copyright IBM Copr. 2003, 2005  All rights reserved.\n" 
		+	"US Government Users Restricted Rights - Use, duplication or\n" 
		+	"disclosure restricted by GSA ADP Schedule Contract with\n" 
		+	"IBM Corp.";
}
