package com.ibm.voicetools.debug.vxml.runtime;

import com.ibm.jvm.io.LocalizedInputStream;
import com.ibm.jvm.io.LocalizedOutputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Properties that track modification and keep the original file layout when stored.
 */
public class Properties extends java.util.Properties{
	
	private boolean fModified=false;

	public synchronized Object setProperty(String key, String value) {
		String oldValue=super.getProperty(key);
		Object o=super.setProperty(key, value);
		if((value!=null && !value.equals(oldValue)) ||
		   (value==null && oldValue!=null))
			fModified=true;
		return o;
	}
	public Properties() {
		super();
		fModified=false;
	}

	public Properties(java.util.Properties arg0) {
		super(arg0);
	}
	
	public boolean isDirty()
	{
		return fModified;
	}
	
	private byte[] propBytes=null;

	public synchronized void load(InputStream inStream)
					throws IOException {
		ByteArrayOutputStream arrayOutputStream=new ByteArrayOutputStream();
		int b=0;
		do {
			b=inStream.read();
			if(b!=-1)
				arrayOutputStream.write(b);
		} while (b!=-1);
		inStream.close();
		propBytes=arrayOutputStream.toByteArray();
		arrayOutputStream.close();
		InputStream in=getInputStream();
					super.load(in);
					in.close();
					fModified=false;
	}

	private InputStream getInputStream() {
		return new ByteArrayInputStream(propBytes==null ? new byte[0] : propBytes);
	}

	private static String escapeValue(String value) {
		StringBuffer sb=new StringBuffer(value.length());
		for(int i=0; i<value.length(); i++) {
			char c=value.charAt(i);
			if(c=='\\') sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	public synchronized void store(
		OutputStream out,
		String comments)
		throws IOException {
		  
		  //use localized streams to be Unicode friendly on non-unicode platforms
		  InputStream in=LocalizedInputStream.localize(getInputStream());
		  //do not unwrap the localized stream in method close()
		  LocalizedInputStream.dontUnwrap(in);
		  //need ISO 8859_1 because this is what the underlying Java implementation
		  //does encoding-wise.
		  BufferedReader br=new BufferedReader(new InputStreamReader(in, "8859_1"));
		  out=LocalizedOutputStream.localize(out);
		  //need ISO 8859_1 because this is what the underlying Java implementation
		  //does encoding-wise.
		  BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
		  if(comments!=null) {
			  bw.write("#"+(new Date()).toString()+" - "+comments);
			  bw.newLine();
		  }
		  HashMap oldProps= getPropertiesMap();
		  String DELIMITER="=\t\r\n\f";
		  String oldTrimmed=null;
		  String line;
		  while((line=br.readLine())!=null){
			  if(line.length()==0) {
				  bw.newLine();
				  continue;
			  }
			  oldTrimmed=new String(line);
			  if(oldTrimmed.trim().startsWith("#")) {
				  bw.write(line);
				  bw.newLine();
				  continue;
			  }
			  StringTokenizer t=new StringTokenizer(line, DELIMITER, true);
			  while(t.hasMoreTokens()) {
				  String token=t.nextToken();
				  if(token.length()==1 && DELIMITER.indexOf(token)>=0) {
					  bw.write(token);
					  continue;
				  }
				  String value=(String)oldProps.remove(token.trim());
				  //write the token even though the new token may be different
				  //than the old token
				  bw.write(token);
				  bw.write("=");
				  //write the current value, if any, in place of the old line
				  if(value!=null) bw.write(escapeValue(value));
				  break;
			  }
			  bw.newLine();
		  }
		  //properties not yet written were not in the original file,
		  //so append them at the end
		  Object [] keys=oldProps.keySet().toArray();
		  for(int i=0; i<keys.length; i++) {
			  bw.write((String)keys[i]);
			  bw.write("=");
			  bw.write(escapeValue((String)oldProps.remove((String)keys[i])));
			  bw.newLine();
		  }
		  bw.flush();
	}
	
	public HashMap getPropertiesMap() {
		HashMap props=new HashMap(100);
		Enumeration keys=keys();
		while(keys.hasMoreElements()) {
			String key=(String)keys.nextElement();
			props.put(key, (String)get(key));
		}
		return props;
	}
}
