/*
 * Runs a VoiceXML object element whose code is Java. exec checks the codetype and splits classid
 * into a class name and a method name. It then loads the class from the default loader, or from
 * archive URLs resolved against codebase or the document base. It creates an instance and, for
 * javacode-ext, calls the methods the platform registered for that class. It makes one call per
 * param child and finally calls the named no-argument method, returning its non-null result
 * wrapped in a Result. Load and call failures are logged and turned into CatchEvents. The other
 * methods read and write the element's attributes and reject grammar children that set a scope.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.xml.sax.Attributes;

final class Eobject extends Node
{  
   String name        = null;
   String expr        = null;
   String cond         = null;
   /**
    * fhint and ftimeo hold -999 until setAttributes runs; maxstale and maxage use -99999L as their
    * unset marker, which setAttributes and getAttributes pass through without scaling.
    */
   int fhint          = -999;
   int ftimeo          = -999;
   long maxstale      = -99999L;
   long maxage        = -99999L;
   String classid     = null;
   String codebase    = null;
   String data        = null;
   String type        = null;
   String codetype    = null;
   String archive     = null;
   /**
    * These are not parsed attributes; exec fills both from classid on every run, overwriting the
    * values from the previous run.
    */
   String className = null;
   String methodName = null;

   /**
    * Only these two codetype values pass the check at the start of exec, and setAttributes makes
    * JAVACODE the default.
    */
   static final String JAVACODE        = "javacode";
   static final String JAVACODE_EXT        = "javacode-ext";
   
   Eobject()
   {
      super(OBJECT, (short) (FORM_ITEM | INPUT_ITEM));
      
      archive = codetype = type = data = codebase = classid
         = expr = cond = name = null;
   }

   /**
    * Get String attribute of this object.
    */
   String getAttributeAsString(short attr)
         throws IllegalArgumentException
      {
         switch (attr)
         {
            case AttrType.A_NAME:
               return this.name;
            case AttrType.A_EXPR:
               return this.expr;
            case AttrType.A_COND:
               return this.cond;
            case AttrType.A_TYPE:
               return this.type;
            case AttrType.A_CLASSID:
               return this.classid;
            case AttrType.A_CODEBASE:
               return this.codebase;
            case AttrType.A_DATA:
               return this.data;
            case AttrType.A_CODETYPE:
               return this.codetype;
            case AttrType.A_ARCHIVE:
               return this.archive;
         }
         // Attributes not listed here are answered by the Node implementation.
         return super.getAttributeAsString(attr);
      }

   /**
    * Get int attribute of this object.
    */
   int getAttributeAsInt(short attr)
         throws IllegalArgumentException
      {
         switch (attr)
         {
            case AttrType.A_FETCHHINT:
               return this.fhint;
            case AttrType.A_FETCHTIMEOUT:
               return this.ftimeo;
         }
         return super.getAttributeAsInt(attr);
      }
   
   /**
    * Get long attribute of this object.
    */
   long getAttributeAsLong(short attr)
         throws IllegalArgumentException
   {
      switch (attr)
      {
         case AttrType.A_MAXAGE:
            return this.maxage;
         case AttrType.A_MAXSTALE:
            return this.maxstale;
      }
      return super.getAttributeAsLong(attr);
   }

   /**
    * Set this objects attributes.
    * maxage and maxstale are given in seconds and stored in milliseconds.
    */
   void setAttributes(Attributes attrs)
         throws IllegalArgumentException
   {
	  this.name = attrs.getValue("name");
	  this.cond = attrs.getValue("cond");
      this.expr = attrs.getValue("expr");
      this.fhint =    AttrType.getFetchHintValue(attrs);
      this.ftimeo =   AttrType.getDurationValue(attrs.getValue("fetchtimeout"));
      
      // Example: maxage="30" gives lvalue 30 and stores 30000 ms; when getLong returns the -99999L
      // marker, the marker is kept as it is instead of being multiplied.
      long lvalue = AttrType.getLong(attrs.getValue("maxage"));
      this.maxage = (lvalue == -99999L) ? -99999L : lvalue*1000;
      
      lvalue = AttrType.getLong(attrs.getValue("maxstale"));
      this.maxstale = (lvalue == -99999L) ? -99999L : (lvalue * 1000);

      this.classid     = attrs.getValue("classid");
      this.codebase    = attrs.getValue("codebase");
      this.data        = attrs.getValue("data");
      this.type        = attrs.getValue("type");
      this.codetype    = attrs.getValue("codetype");
      this.archive     = attrs.getValue("archive");
      
      // codetype falls back to type and then to JAVACODE, so after this method codetype is never
      // null, which exec relies on when it calls equals on it.
      if (this.codetype == null) {
			if (this.type != null) {
				this.codetype = this.type;
			} else {
				this.codetype = JAVACODE;
			}
		}
   }

   /**
    * Returns this object attributes.
    */
   Attr[] getAttributes()
   {
      // maxage and maxstale are divided back to seconds, so a stored 30000 is reported as 30; the
      // -99999 marker is reported unchanged.
      return new Attr[] {
         new Attr("name",        this.name != null ? this.name : null),
         new Attr("cond",         this.cond != null ? this.cond : null),
         new Attr("expr",        this.expr != null ? this.expr : null),
         new Attr("fetchhint",   this.fhint),
         new Attr("fetchtimeout", this.ftimeo, "ms"),
         new Attr("maxage",       (this.maxage == -99999L ? -99999L : this.maxage/1000)),
         new Attr("maxstale",     (this.maxstale == -99999L ? -99999L : this.maxstale/1000)),
         new Attr("classid",     this.classid != null ? this.classid : null),
         new Attr("codebase",    this.codebase != null ? this.codebase : null),
         new Attr("data",        this.data != null ? this.data : null),           
         new Attr("type",        this.type != null ? this.type : null),
         new Attr("codetype",     this.codetype != null ? this.codetype : null),
         new Attr("archive",     this.archive != null ? this.archive : null)
      };
   }

   /**
    * Only direct children are checked, and a grammar child passes only while its scope still holds
    * -999.
    */
   void validate() throws IllegalStateException
   {
      // A grammar child of this element must not define its own scope.
      if (this.c == null) {
			return;
	  }
	  for (int i=0;i < c.length;i++) {
          
           if( c[i].type == GRAMMAR ) {
         	  
            	if( ((Egrammar)c[i]).scope != -999 ) {                
                	throw new IllegalStateException("Grammar scope cannot be defined within container element");
               }               
        	}                    
           
      }	        
   }
   
   // Find and load the <object> code, pass the <param> values to it and
   // return the result of the method named in the classid.
   Object exec(IContext context) throws CatchEvent
   {
       Logger logWriter   = SystemLogger.getLogger();
       
       if (SystemLogger.isEnabled(32))
           logWriter.log(32, 50598, toStringTag());
     
       Object returnValue = null;
       // The break hook and the wait on the context both happen before any class is loaded or any
       // object code runs.
       breakBefore(context);
       context.waitForOutput();
                 
       Class loadedClass = null;
       // Only javacode and javacode-ext codetype are supported
       if ( !codetype.equals( JAVACODE) && !codetype.equals( JAVACODE_EXT )) {
    	      String errMessage = new StringBuffer().append( "unsupported codetype:" ).append( codetype ).toString();
    	      throw new CatchEvent("error.unsupported.objectname", errMessage);
       }
       
       // Retrieve the class and method used for loading the object in the following
       // format classid="javacode:[classname]/[methodName]"
       
       // locate the last '/' to parse out classname
       int slash = 0;
       // With a null classid, slash stays 0 and fails the next check. Example:
       // "javacode:com.x.Foo/run" has its last '/' at index 18, above the limit of 9, so className
       // becomes "com.x.Foo" and methodName becomes "run".
       if( classid != null )
           slash = classid.lastIndexOf( '/' );
       
       if( slash <= JAVACODE.length() + 1)  {
       	   // invalid classid
    	   String errMessage = new StringBuffer().append( "unsupported classid:" ).append( classid ).toString();
    	   throw new CatchEvent("error.unsupported.objectname", errMessage);
       }
       
       // The class name always starts at index 9, the length of "javacode:", for both codetypes.
       className = classid.substring( "javacode".length()+1 , slash);       
       if( className == null) {
          // invalid classid
  			throw new CatchEvent("error.unsupported.objectname",
           	      	   "unsupported classid: className is null");
       }
       methodName = classid.substring( slash + 1, classid.length());
       if( methodName == null ) {
           // invalid classid
 			throw new CatchEvent("error.unsupported.objectname",
          	      	   "unsupported classid: methodName is null");
       }
              
       try
       {
    	   Object object;
           // The loader of this class is tried first; its ClassNotFoundException is swallowed so
           // that the archives can be searched next.
           ClassLoader classLoader = this.getClass().getClassLoader();
           try {
               loadedClass = classLoader.loadClass(className);
           } catch (ClassNotFoundException e) {
        	   // not on the default class path, try the archives below
           }
          
           if ((loadedClass == null) && (archive != null)) {
                StringTokenizer strtok = new StringTokenizer(archive);
           	    URL[] archiveUrls = new URL[strtok.countTokens()];
                
                URI baseUri;
                for (int i = 0; i < archiveUrls.length; i++ ) {
                		baseUri = new URI(strtok.nextToken());
                		if (!baseUri.isAbsolute()) {
                			if (codebase != null) {
                				// The missing '/' is appended to the codebase field itself, so
                				// later entries and later runs see it already ending in a slash.
                				if (codebase.charAt(codebase.length()-1) != '/') {
                					codebase += '/';
                				}
                				baseUri = new URI(codebase + baseUri);
                			} else {
                				// Use the base of current document as default
                				baseUri = getXMLBase(context).resolve(baseUri);
                			}
                    	}
                		archiveUrls[i] = baseUri.toURL();
                }
                
                // The new loader has the default loader as its parent. When archive holds no
                // tokens, no loader is made, and the lookup below repeats the first one.
                if (archiveUrls.length > 0)
                	classLoader = new URLClassLoader(archiveUrls, classLoader);                                
           }
		           
           // A failure here is final and is reported as error.unsupported.objectname with the
           // cause attached.
           if (loadedClass == null) {
               try {
			        loadedClass = classLoader.loadClass(className);
			    } catch (ClassNotFoundException e) {
			        String errMessage = new StringBuffer().append( "error attempting to load <object>: ").append(e.getMessage()).toString();
			        if (SystemLogger.isEnabled(96))
	                    logWriter.log( 96, errMessage);
			        throw new CatchEvent("error.unsupported.objectname", errMessage,e);
			    }                               
		   } 
           
           // create instance of the loadedClass         
           object = loadedClass.newInstance();

           /*
            * For javacode-ext, look up the methods registered for this class
            * on the platform and call each of them on the new instance,
            * passing in the arguments stored for each method.
            */
           
           if (codetype.equals( JAVACODE_EXT )) {
        	   
        	   // The map's keys are Method objects and its values are the Object[] arguments for
        	   // each. The methods run in the HashMap's iteration order, which is not fixed, and
        	   // any exception they throw reaches the outer catch as error.semantic.
        	   HashMap platformObjectMethods = context.getPlatformObjectMethods( className );
        	   if( platformObjectMethods != null ) {
        		   int numMethods = platformObjectMethods.size();

        		   if ( numMethods > 0) {
        			   Method[] methods = (Method[])platformObjectMethods.keySet().
						toArray( new Method[ numMethods ] );
        			   
        			   
        			   for(int i=0;i<numMethods;i++) {
        				   Object[] methodArgs = (Object[])platformObjectMethods.get( methods[ i ] );
        				   if( methodArgs != null )
        					   methods[ i ].invoke( object,  methodArgs );
        				    else
        					   methods[ i ].invoke( object, null );
        			   }
        		   }
        	  }
           }

           // loop the paramaters
           Class arg_type[] = STRING_ARG;
           // Each param child becomes one single-argument call of the public method named by its
           // name attribute, made in document order before the main method. A value attribute is
           // passed as a String; otherwise expr is evaluated in the current scope.
           if(c != null) {
		   	  for (int i=0;i < c.length;i++) {
		   		Node child = c[i];
		   		if( child.type == PARAM) {
		   			String paramMethodName = child.getAttributeAsString( AttrType.A_NAME );
					Object param = child.getAttributeAsString( AttrType.A_VALUE );
					arg_type = STRING_ARG;
					if( param == null ) {
					   	// no "value" attr, evaluate the "expr" attr
						param = context.getScope().evalAsObject( child.getAttributeAsString( AttrType.A_EXPR ) );
						// The evaluated value's class picks the argument type. A JavaScript array
						// becomes String[], and a wrapped Java object is unwrapped and matched by
						// its own class. A plain JavaScript object is turned into a String, and
						// anything else is matched by its runtime class.
						Class paramClass = param.getClass();
						if (paramClass == NativeArray.class) {
							param = context.getScope().toStringArray((NativeArray) param);
							arg_type = STRING_ARRAY_ARGS;
						} else if (paramClass == NativeJavaObject.class) {
							param = ((NativeJavaObject) param).unwrap();
							arg_type = new Class[] { param.getClass() };
						} else if (paramClass == NativeObject.class) {
							param = context.getScope().toString(param);
							arg_type = STRING_ARG;
						} else
							arg_type = new Class[] { param.getClass() };
					} 
		   			
		   			// The params are now validated, so now go ahead and call the methods with the param vals
		   			Object[] param_list = new Object[] { param };
					Method method = null;	   					
                    try {
		   					try {							
		   						// getMethod finds only public methods and matches parameter
		   						// classes exactly, so a String value needs a method taking String.
		   						// When that is absent, a method taking Object is tried; if it is
		   						// missing too, its NoSuchMethodException goes to the catch below.
		   						method = loadedClass.getMethod( paramMethodName, arg_type );
		   					}
		   					catch( NoSuchMethodException e ) {
			   			        if (SystemLogger.isEnabled(96)) {
				   					String errMessage = new StringBuffer()
			   							.append( "error attempting to load <object>: ")
			   							.append(e.getMessage())
			   							.append(" loadedClass=")
			   							.append(loadedClass)
			   							.append(" paramMethodName=")
			   							.append(paramMethodName)
			   							.append(" arg_type=")
			   							.append(arg_type[0])
			   							.append(" param=")
			   							.append(param_list)
				   						.append(" attempting to locate paramMethodName=")
			   							.append(paramMethodName)
			   							.append(" with java.lang.Object as param")
			   							.toString();
				   					logWriter.log( 96, errMessage );
			   			        }
			   			        method = loadedClass.getMethod( paramMethodName, OBJECT_ARG);
		   					}
		   					
	   					if (method != null)
	   						method.invoke(object, param_list);
		   			}
	   		        catch( Exception e ) {
           				// Any failure in lookup or in the call is logged and raised as
           				// error.semantic, which the outer catch then passes on unchanged.
           				String errMessage = new StringBuffer()
           					.append( "error attempting to load <object>: ")
           					.append(e.getMessage())
           					.append(" loadedClass=")
           					.append(loadedClass)
           					.append(" paramMethodName=")
           					.append(paramMethodName)
           					.append(" arg_type=")
           					.append(arg_type[0])
           					.append(" param=")
           					.append(param_list)
           					.toString();

  	   			        if (SystemLogger.isEnabled(96))
       			        	logWriter.log( 96, errMessage );

           				throw new CatchEvent("error.semantic", errMessage, e);
	   				}
				}
	   		}
	   }
           
           // The method named in classid is called with no arguments after every param has been
           // applied, and its result becomes the object's value. Lookup or call failures raise
           // error.unsupported.objectname.method.
           try {
    	   Method method = loadedClass.getMethod(methodName, null);        
    	   returnValue = method.invoke(object, null);	       	   	   
		} catch(Exception e) {
			String errMessage = new StringBuffer().append("error attempting to load <object>: ").append(e.getMessage()).toString();
	        	if (SystemLogger.isEnabled(96))
	                logWriter.log( 96, errMessage );
	            throw new CatchEvent("error.unsupported.objectname.method", errMessage, e);
		}
       }
       catch (CatchEvent ce) 
       {
    	  // CatchEvents raised above keep their own event name. Any other exception, such as a bad
    	  // archive URI, failed instantiation or an exception from a javacode-ext method, becomes
    	  // error.semantic below.
    	  throw ce;
       }
       catch (Exception e)
       {
    	   String errMessage = new StringBuffer().append( "error attempting to load <object>: ").append(e.getMessage()).toString();
           if (SystemLogger.isEnabled(96))
               logWriter.log( 96, errMessage );
           throw new CatchEvent("error.semantic", errMessage,e);
       }

       // A null result is rejected with error.semantic, so the called method has to return an
       // object.
       if( returnValue != null ) {
    	   if( returnValue.getClass().isPrimitive() ) {
    		   String errMessage = "error attempting to load <object>: primitive return value";
    		   if (SystemLogger.isEnabled(96))
    			   logWriter.log( 96, errMessage );
    		   throw new CatchEvent("error.semantic", errMessage);
    	   }
       } else {
    	   String errMessage = "error attempting to load <object>: should not have a null return value";
    	   if (SystemLogger.isEnabled(96))
    		   logWriter.log( 96, errMessage );
    	   throw new CatchEvent("error.semantic", errMessage);
       }
       
       // The returned value is wrapped in a Result that names this node as its source.
       Result objResult = new Result(this, (short) 1004, returnValue);
       
       if (SystemLogger.isEnabled(64))
           logWriter.log(64, 50598);
       
       return objResult;
   }
   	
	/**
	 * Parameter type lists for getMethod: STRING_ARG for value attributes and plain JavaScript
	 * objects, STRING_ARRAY_ARGS for JavaScript arrays, and OBJECT_ARG for the fallback lookup.
	 */
	static final Class[] STRING_ARG = new Class[] { String.class };
	
	static final Class[] STRING_ARRAY_ARGS = new Class[] { String[].class };

	static final Class[] OBJECT_ARG = new Class[] { Object.class };

	static final long serialVersionUID = 5200L;
}
