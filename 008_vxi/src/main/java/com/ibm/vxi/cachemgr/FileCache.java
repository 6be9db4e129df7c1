/*
 * Stores cache entries as files under one directory tree, each file being a 24-byte big-endian
 * header (version 2, expiration, data flavor, data size, property size), then the data as raw
 * bytes or a deflated serialized object, then the properties as UTF-8 name$value$ text. Keys are
 * escaped by CONVERT and split into directory segments by getFile; write, get, update and remove
 * each lock a file first by synchronizing on its interned name, then with an exclusive channel
 * lock. A running byte total lives in the hidden .info file, and only updateSize changes it. When
 * that total passes capacity, updateSize wakes this thread, whose run loop deletes entries in
 * expiration order from sortFiles until the total falls to the threshold. open must run before any
 * other call, since it sets the info file and starts the thread, and close stops the thread.
 */
package com.ibm.vxi.cachemgr;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.RandomAccessInputStream;
import com.ibm.vxi.utils.RandomAccessOutputStream;
import com.ibm.vxi.utils.SystemLogger;

import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.LongBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * FileCache is an implementation of Cache that stores objects to the local
 * filesystem using Java serialization.
 * 
 */
final class FileCache extends Thread implements Cache
{

   /**
    * maximum number of bytes held by the cache
    */
   long capacity = 0;

   /**
    * accepting user defined threshold as the percent of capacity at which time
    * a purge activity is initiated
    */
   int threshold = 0;

   /**
    * fullyqualified path to cache resided on local file system
    */
   String fileCachePath = ".";

   /**
    * accepting user defined filename length of cache system user resources
    */
   int maxFileEntryLength = 255;

   /**
    * ".info" file
    */
   File info = null;

   /**
    * list of file expiration times
    */
   LongBuffer expirations = LongBuffer.allocate(DEFAULT_SIZE);

   /**
    * files keyed by their expiration time
    */
   HashMap filesToPurge = new HashMap(DEFAULT_SIZE);

   /**
    * coordinate purge actitivity
    */
   Object purgeSemaphore = new Object();

   /**
    * cache has been closed
    */
   boolean closed = false;

   /**
    * default number of cache entries used in HashMap and LongBuffer
    */
   final static int DEFAULT_SIZE = 2003;

   /**
    * length of the entry file header: bytes 1 - 4 version (currently 2),
    * 5 - 12 long expiration time, 13 - 16 int data flavor (1 - raw bytes,
    * 0 - deflated serialized object), 17 - 20 int size of data buffer,
    * 21 - 24 int size of property buffer
    */
   final static int HEADER_LENGTH = 24;

   /**
    * property name indicating the expiration time
    */
   final static String EXPIRES = "Expires";

   /**
    * hidden file name used to hold cache details
    */
   final static String INFO_FILENAME = ".info";

   /**
    * cache implementation logger
    */
   static Logger logger = SystemLogger.getLogger();

   /**
    * Shared by every findFirstCacheEntry call, the recursive ones included, so the first regular
    * non-info file any listing meets is remembered in this single object; it is never reset, so
    * once it is set, later scans on this instance return that same file.
    */
   private CacheEntryFilter cef = new CacheEntryFilter();

   /**
    * Constructor
    * 
    * @param path can be relative or absolute file system path
    * @param size max number of bytes for this cache
    * @param percent the percentage of 'size' this cache should be purged
    * @param length size of cache user resource filename
    */
   FileCache(String path, long size, int percent, int length)
   {
      if (SystemLogger.isEnabled(16))
      {
         logger.log(16, "FileCache::constructor("
                       + path + ","
                       + size + ", "
                       + percent + ", "
                       + length + ")");
      }
      // Each argument replaces its default only when usable: a null path keeps ".", and a size,
      // percent or length of zero or less keeps capacity 0, threshold 0 or a 255-character segment
      // length. For example FileCache(null, 0, 80, -1) changes only the threshold, to 80.
      if (path != null)
      {
         this.fileCachePath = path;
      }
      // capacity is used twice: write rejects any single entry whose bytes reach it, and
      // updateSize wakes the purge thread once the cache total passes it.
      if (size > 0)
      {
         this.capacity = size;
      }
      // The threshold is a percentage of capacity; once woken, run purges down to threshold *
      // capacity / 100 bytes.
      if (percent > 0)
      {
         this.threshold = percent;
      }
      // maxFileEntryLength is the longest path segment getFile produces from an escaped key before
      // it splits the name into nested directories.
      if (length > 0)
      {
         this.maxFileEntryLength = length;
      }
   }

   /**
    * Get a CacheObject from the cache.
    * 
    * @param key The desired object to retrieve from the cache map.
    */
   public final CacheObject get(String key) throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20509, key);
      }

      //file contents are introspected on each get request to retrieve
      //CacheEntry detail
      CacheEntry ce = null;

      //capture channel for file locking
      RandomAccessFile raf = null;
      FileLock fl = null;
      File f = null;
      ProxyInflaterInputStream pis = null;

      try
      {
         // With create false, getFile only builds the path, so a key that was never written yields
         // a File that does not exist, and get returns null.
         f = getFile(key, false);

         if ((f != null) && (f.exists()))
         {
            long count = 0;
            // intern gives one JVM-wide String object per distinct name, so every thread in get,
            // write, update, remove or sortFiles that touches a file of this name synchronizes on
            // the same monitor; entries in different directories whose last segment is equal share
            // it too.
            String filename = f.getName().intern();
            synchronized (filename)
            {
               //verify file exists, may have been deleted from different thread
               if ((f.exists()))
               {
                  try
                  {
                     //obtain lock on file
                     raf = new RandomAccessFile(f, "rws");
                     FileChannel fc = raf.getChannel();
                     // The monitor only excludes threads in this JVM, and the channel lock also
                     // excludes other processes. getFileLock returns a valid lock or throws
                     // IllegalStateException, so reading starts only under the lock. Mode "rws"
                     // writes each change synchronously to the storage device.
                     fl = getFileLock(fc);

                     /**
                      * DEBUG
                      */
                     long length = f.length();
                     if (SystemLogger.isEnabled(96))
                     {
                        logger.log(96,
                           "FileCache::get key=" + key
                              + " file length=" + length
                              + " filename=" + filename);
                     }

                     if ((fl == null) && SystemLogger.isEnabled(96))
                     {
                        logger.log(96,
                           "FileCache::get unable to obtain FileLock for key="
                              + key
                              + " file length=" + length
                              + " filename=" + filename);
                     }
                     else if (length > HEADER_LENGTH)
                     {
                        //header bytes
                        byte[] header = new byte[HEADER_LENGTH];
                        // The length test above ensures more than 24 bytes exist, so the whole
                        // header is read from offset 0 and the file pointer is then at the start
                        // of the data section.
                        raf.read(header);

                        //decode file version
                        int version = ((header[0] & 255) << 24) |
                           ((header[1] & 255) << 16) |
                           ((header[2] & 255) << 8) |
                           (header[3] & 255);
                        // The bytes are combined big-endian, the same order write uses and
                        // RandomAccessFile.readInt reads in update; bytes 0, 0, 0, 2 give 2, the
                        // only version accepted. On a mismatch a CacheException is thrown, which
                        // the catch of Exception below wraps again.
                        if (version != 2)
                        {
                           String exmsg = "FileCache::get("
                              + key
                              + ") file length=" + length
                              + " version=" + version;
                           logger.log(1, 25015, exmsg);
                           throw new CacheException(exmsg);
                        }

                        //decode expiration time
                        long expire = ((long) (header[4] & 255) << 56) |
                           ((long) (header[5] & 255) << 48) |
                           ((long) (header[6] & 255) << 40) |
                           ((long) (header[7] & 255) << 32) |
                           ((long) (header[8] & 255) << 24) |
                           ((long) (header[9] & 255) << 16) |
                           ((long) (header[10] & 255) << 8) |
                           (header[11] & 255);

                        //decode data flavor and buffer sizes
                        int type = ((header[12] & 255) << 24) |
                           ((header[13] & 255) << 16) |
                           ((header[14] & 255) << 8) |
                           (header[15] & 255);
                        // size is the on-disk length of the data section: the raw byte count for
                        // flavor 1, or, for flavor 0, the compressed length that write patches
                        // into the header after compressing.
                        int size = ((header[16] & 255) << 24) |
                           ((header[17] & 255) << 16) |
                           ((header[18] & 255) << 8) |
                           (header[19] & 255);
                        // propertySize counts the UTF-8 bytes of the name$value$ text that follows
                        // the data section; zero means no properties were stored.
                        int propertySize = ((header[20] & 255) << 24) |
                           ((header[21] & 255) << 16) |
                           ((header[22] & 255) << 8) |
                           (header[23] & 255);

                        //read data buffer
                        Object data = null;
                        // Flavor 1 reads exactly size raw bytes, which leaves the file pointer at
                        // the first property byte.
                        if (type == 1)
                        {
                           byte[] buf = new byte[size];
                           raf.read(buf);
                           data = buf;
                           buf = null;
                           count += (size);
                        }
                        else if (type == 0)
                        {
                           //introspect Object
                           pis = new ProxyInflaterInputStream(new RandomAccessInputStream(raf));
                           // The object is decompressed and deserialized straight from the file
                           // through the RandomAccessFile adapter, so no copy of the whole section
                           // is made first.
                           ObjectInputStream ois = new ObjectInputStream(pis);
                           data = ois.readObject();

                           // The count added here is the figure the inflating stream reports, not
                           // size. The decompressing stream may leave the file pointer past the
                           // data it used, so the position is then set to 24 + size to make the
                           // property read start at the right byte.
                           count += pis.getCount();
                           //reset pointer to location in file for reading properties
                           fc.position(HEADER_LENGTH + size);
                        }
                        else
                        {
                           // Any flavor other than 0 or 1 is rejected before the properties are
                           // read. The CacheException is caught by the catch of Exception below
                           // and rethrown wrapped.
                           String exmsg = "FileCache::get("
                              + key
                              + ") unsupported or unknown file type flavor="
                              + type;
                           logger.log(1, exmsg);
                           throw new CacheException(exmsg);
                        }

                        //read property list
                        byte[] data2 = null;
                        // With propertySize 0, data2 stays null and no bytes are read.
                        if (propertySize > 0)
                        {
                           data2 = new byte[propertySize];
                           raf.read(data2);
                           count += (propertySize);
                        }

                        // The file's modification time becomes the entry's last-modified value;
                        // write sets that file time from the entry's getLastModified when it
                        // stores it.
                        ce = new CacheEntry(key, data, type, data2, f.lastModified());
                        ce.setExpiration(expire);
                        // processProperties removes Expires from the stored property text, so it
                        // is restored here from the header, both through setExpiration and as the
                        // Expires property text.
                        ce.setProperty(EXPIRES, String.valueOf(expire));
                        // The size counts the bytes read after the header: the raw size or the
                        // inflater count, plus propertySize. For a 100-byte raw entry with 20
                        // property bytes it is 120.
                        ce.setSize(count);
                     }
                     else
                     {
                        //header incomplete, remove the invalid file
                        StringBuffer message = new StringBuffer();
                        message.append("FileCache::get(");
                        message.append(key);
                        message.append(")");
                        // A file of 24 bytes or fewer cannot hold a header and data, so it is
                        // deleted, its length is subtracted from the cache total, and get returns
                        // null.
                        if (f.exists())
                        {
                           boolean deleted = f.delete();
                           if (deleted)
                           {
                              updateSize(-1 * length);
                           }
                           message.append(" file deleted=");
                           message.append(deleted);
                        }
                        else
                        {
                           message.append(" file doesn't exist");
                        }
                        message.append(" file length=");
                        message.append(length);
                        message.append(" capacity=");
                        message.append(capacity);
                        logger.log(4, message.toString());
                     }
                  }
                  finally
                  {
                     // The lock is released before the file is closed, while the name monitor is
                     // still held, so no thread of this JVM opens the file between those steps.
                     if ((fl != null) && fl.isValid())
                     {
                        fl.release();
                     }
                     if (raf != null)
                     {
                        raf.close();
                     }

                     pis = null;
                     fl = null;
                     raf = null;
                  }
               }
            }
         }
      }
      catch (EOFException e)
      {
         //file truncated or changed by another process, delete it
         StringBuffer message = new StringBuffer();
         // An end of stream while decoding means the file holds fewer bytes than its header
         // describes, for example after another process truncated it. The file is deleted, its
         // length is subtracted, and get returns null instead of throwing.
         message.append("FileCache::get(");
         message.append(key);
         message.append(")");
         if (f.exists())
         {
            long len = f.length();
            boolean deleted = f.delete();
            if (deleted)
            {
               updateSize(-1 * len);
            }
            message.append(" file deleted=");
            message.append(deleted);
         }
         else
         {
            message.append(" file doesn't exist");
         }
         message.append(" file length=");
         message.append(f.length());
         message.append(" lastmod=");
         message.append(f.lastModified());
         message.append(" capacity=");
         message.append(capacity);
         message.append(" exception=");
         message.append(e.getMessage());

         logger.log(2, message.toString(), e);
      }
      catch (Exception e)
      {
         // Every other failure, including the CacheException for a bad version or flavor, is
         // logged and rethrown wrapped in a new CacheException.
         String exmsg = "FileCache::get("
            + key
            + ") exception="
            + e.getMessage();
         logger.log(1, exmsg, e);
         throw new CacheException(exmsg, e);
      }
      finally
      {
         if ((fl != null) && (fl.isValid()))
         {
            fl.release();
         }
         if (raf != null)
         {
            raf.close();
         }
         pis = null;
         f = null;
         raf = null;
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20509, key);
      }
      // ce is null when the file is missing, too short or truncated; otherwise it carries data,
      // properties, expiration and byte count.
      return ce;
   }

   /**
    * Add an object into the cache.
    * 
    * @param o The CacheObject to put in the cache.
    */
   public final long put(CacheObject o) throws Exception
   {
      int hash = 0;
      if (SystemLogger.isEnabled(96))
      {
         hash = o.hashCode();
         logger.log(32, 20510, String.valueOf(hash));
      }
      // write does all the storage work; put only adds entry and exit logging around it and
      // returns the byte count write computed.
      long size = write(o);
      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20510, String.valueOf(hash));
      }
      return size;
   }

   /**
    * Updates a property of a stored CacheObject.
    * 
    * @param key the cached object key
    * @param property the modifed property
    * @param value the modifed value
    * @throws CacheException
    */

   public void update(String key, String property, String value) throws CacheException
   {
      try
      {
         // A single pair becomes one-element arrays, so both public update forms share the
         // array-based version.
         update(key, new String[]{property}, new String[]{value});
      }
      catch (Exception e)
      {
         String exmsg = "FileCache::update("
            + key
            + ") exception="
            + e.getMessage();
         logger.log(1, exmsg, e);
         throw new CacheException(exmsg, e);
      }
   }

   /**
    * Updates the properties of a stored CacheObject.
    * 
    * @param key the cached object key
    * @param properties one or more modifed properties to reset
    * @throws CacheException
    */
   public void update(String key, Hashtable properties) throws CacheException
   {
      try
      {
         // Both arrays are sized from the table once, and props[i] and vals[i] stay paired by
         // index. An empty table leaves both arrays empty, so the file is still rewritten, but
         // with its current properties unchanged.
         String[] props = new String[properties.size()];
         String[] vals = new String[props.length];
         Enumeration keys = properties.keys();
         if (keys != null)
         {
            int i = 0;
            while (keys.hasMoreElements())
            {
               String prop = (String) keys.nextElement();
               props[i] = prop;
               // Keys and values must both be Strings; any other type fails the cast and comes out
               // as a CacheException.
               vals[i] = (String) properties.get(prop);
               i++;
            }
         }
         update(key, props, vals);
      }
      catch (Exception e)
      {
         String exmsg = "FileCache::update("
            + key
            + ") exception="
            + e.getMessage();
         logger.log(1, exmsg, e);
         throw new CacheException(exmsg, e);
      }
   }

   /**
    * Rewrites the property section of an existing entry in place, plus the header's expiration
    * field when Expires is among the properties; the data section is never touched. properties and
    * values must have the same length and be aligned by index.
    */
   void update(String key, String[] properties, String[] values) throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20511, (key + "," + properties.length + ","
         + values.length));
      }

      RandomAccessFile raf = null;
      FileLock fl = null;
      File f = null;

      try
      {
         // A missing entry is not created: with create false, a key that was never written is only
         // logged and ignored.
         f = getFile(key, false);
         if ((f != null) && (f.exists()))
         {
            long length = 0;
            String filename = f.getName().intern();
            synchronized (filename)
            {
               if ((f.exists()))
               {
                  try
                  {
                     raf = new RandomAccessFile(f, "rws");
                     fl = getFileLock(raf.getChannel());

                     /**
                      * DEBUG
                      */
                     length = f.length();
                     if (SystemLogger.isEnabled(96))
                     {
                        logger.log(96,
                           "FileCache::update key=" + key
                              + " file length=" + length
                              + " filename=" + filename);
                     }

                     if ((fl == null) && SystemLogger.isEnabled(96))
                     {
                        logger.log(96,
                           "FileCache::update"
                              + " unable to obtain FileLock for key="
                              + key
                              + " file length=" + length
                              + " filename=" + filename);
                     }
                     else if (length >= HEADER_LENGTH)
                     {
                        //confirm version
                        int ver = raf.readInt();
                        // readInt is big-endian, matching the header encoding, so version 2 reads
                        // back as 2.
                        if (ver != 2)
                        {
                           String exmsg = "FileCache::update("
                              + key
                              + ") version="
                              + ver;
                           logger.log(1, 25014, exmsg);
                           throw new CacheException(exmsg);
                        }

                        //skip position to determine onward offset
                        raf.skipBytes(12);

                        //determine data offset size
                        int dSize = raf.readInt();

                        //collect prior property byte size
                        int pSize = raf.readInt();
                        // After the 4-byte version, skipping 12 bytes passes the 8-byte expiration
                        // and the 4-byte flavor. That reaches the data size at offset 16 and the
                        // property size at offset 20, and the pointer then sits at offset 24.
                        byte[] temp = new byte[pSize];

                        //move offset to the property section
                        raf.skipBytes(dSize);
                        // Skipping dSize bytes from offset 24 lands on the property section, and
                        // its old bytes are read whole into temp.
                        raf.read(temp);

                        StringBuffer properties2 = null;
                        try
                        {
                           // The property text is decoded as UTF-8 to match the way
                           // processProperties and this method encode it. The platform charset is
                           // used only if UTF-8 is reported unsupported.
                           properties2 = new StringBuffer(new String(temp, "UTF-8"));
                        }
                        catch (UnsupportedEncodingException e2)
                        {
                          //fall back to the default charset
                          properties2 = new StringBuffer(new String(temp));
                        }
                        //grab any changed expiration time
                        long expiration = -1;

                        //make the changes and reset properties
                        for (int i = 0; i < properties.length; i++)
                        {
                           // Expires is never written into the property text. Its value is parsed
                           // as a long and kept for the header instead, so a non-numeric value
                           // raises NumberFormatException and the whole update fails.
                           String prop = properties[i];
                           if (!prop.equals(EXPIRES))
                           {
                              // updateProperties removes any earlier pair with the same name and
                              // appends the new pair at the end of the buffer.
                              updateProperties(properties2, prop, values[i]);
                           }
                           else
                           {
                              expiration = Long.parseLong(values[i]);
                           }
                        }

                        //convert StringBuffer to byte[]
                        temp = properties2.toString().getBytes("UTF-8");
                        // The property text is encoded as UTF-8 again; newPSize may be smaller
                        // than, equal to or larger than pSize.
                        int newPSize = temp.length;
                     
                        //reset expiration if changed
                        if (expiration != -1)
                        {
                           // Offset 4 is where the 8-byte expiration starts in the header. -1
                           // marks an Expires that was not supplied, so an explicit Expires value
                           // of -1 leaves the stored time unchanged.
                           raf.seek(4);
                           raf.writeLong(expiration);
                        }

                        //reset property bytes
                        raf.seek(HEADER_LENGTH - 4);
                        // HEADER_LENGTH - 4 is offset 20, the property size field, which must
                        // match the bytes written next for get to read them back.
                        raf.writeInt(newPSize);

                        //write new buffer at the back offset
                        raf.seek(HEADER_LENGTH + dSize);

                        //truncate existing property set
                        raf.write(temp);
                        long fileSize = (long) (HEADER_LENGTH + dSize + newPSize);
                        // setLength cuts off bytes left over from a longer old property section. A
                        // 564-byte file with dSize 500 whose 40 property bytes shrink to 25
                        // becomes 24 + 500 + 25 = 549 bytes.
                        raf.setLength(fileSize);

                        //trigger purge as needed
                        long delta = fileSize - length;
                        if (delta != 0)
                        {
                           // Adding the difference from the original length keeps the total in the
                           // info file in step with the disk; in that example updateSize(-15) is
                           // called.
                           updateSize(delta);
                        }

                        if (SystemLogger.isEnabled(96))
                        {
                           logger.log(96,
                                      "FileCache::update successful"
                                      + " for key=" + key
                                      + " file length=" + f.length()
                                      + " filename=" + filename);
                        }
                     }
                     else
                     {
                        //invalid content, cleanup
                        StringBuffer message = new StringBuffer();
                        // Unlike get, this method accepts a file of exactly 24 bytes; only shorter
                        // files are deleted, with their length subtracted.
                        message.append("FileCache::update(");
                        message.append(key);
                        message.append(")");
                        if (f.exists())
                        {
                           boolean deleted = f.delete();
                           if (deleted)
                           {
                              updateSize(-1 * length);
                           }
                           message.append(" file deleted=");
                           message.append(deleted);
                        }
                        else
                        {
                           message.append(" file doesn't exist");
                        }
                        message.append(" file length=");
                        message.append(length);
                        logger.log(4, message.toString());
                     }
                  }
                  finally
                  {
                     if ((fl != null) && (fl.isValid()))
                     {
                        fl.release();
                     }
                     if (raf != null)
                     {
                        raf.close();
                     }
                     f = null;
                     fl = null;
                     raf = null;
                  }
               }
            }
         }
         else
         {
            if (SystemLogger.isEnabled(2))
            {
               logger.log(2,
                  "FileCache::update(" + key + ") file does not exist");
            }
         }
      }
      catch (Exception e)
      {
         // Errors, the version mismatch included, are wrapped in CacheException, and the public
         // update methods wrap that once more.
         String exmsg = "FileCache::update("
            + key
            + ") exception="
            + e.getMessage();
         logger.log(1, exmsg, e);
         throw new CacheException(exmsg, e);
      }
      finally
      {
         if ((fl != null) && (fl.isValid()))
         {
            fl.release();
         }
         if (raf != null)
         {
            raf.close();
         }
         raf = null;
         fl = null;
         f = null;
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20511, (key + "," + properties.length + ","
         + values.length));
      }
   }

   /**
    * Determines if object is present in the cache.
    * 
    * @param o The CacheObject to look up in the cache.
    */
   public final boolean contains(CacheObject o) throws Exception
   {

      //perform duplicate check of file
      return contains(o.getKey());
   }

   /**
    * Determines if object is present in the cache.
    * 
    * @param key the object identifier.
    */
   public final boolean contains(String key) throws Exception
   {

      //perform duplicate check of file
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20512, key);
      }
      boolean contains = false;
      // Only file existence decides the result, with no locking and no header read, so a file that
      // get would delete as too short still counts as contained.
      File f = getFile(key, false);
      if ((f != null) && (f.exists()))
      {
         contains = true;
      }
      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20512, key);
      }
      return contains;
   }

   /**
    * Remove a given CacheObject from the cache.
    * 
    * @param o The CacheObject to remove from the cache.
    */
   public final void remove(CacheObject o) throws Exception
   {
      remove(o.getKey());
   }

   /**
    * Remove a given CacheObject using key from the cache.
    * 
    * @param key the object identifier.
    */
   public final void remove(String key) throws Exception
   {
      //if more than one thread rations here, the
      //file delete path handles the exception
      //and updates capacity if needed
      File f = getFile(key, false);
      // The existence test is repeated under the name monitor in remove(key, f), so when two
      // threads remove the same key, the file is deleted and its size subtracted at most once.
      if ((f != null) && (f.exists()))
      {
         remove(key, f);
      }
      else
      {
         if (SystemLogger.isEnabled(2))
         {
            logger.log(2,
               "FileCache::remove(" + key + ") file does not exist");
         }
      }
   }

   /**
    * Shared by remove(String) and the purge loop in run; key is used only in log messages, and run
    * passes the file name there.
    */
   final void remove(String key, File f) throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20513, f.toString());
      }
      try
      {
         if (f.exists())
         {
            String filename = f.getName().intern();
            synchronized (filename)
            {
               if (f.exists())
               {
                  // The length is read before deleting, because a deleted file reports 0; the
                  // cache total is reduced only when delete succeeds.
                  long len = f.length();

                  /**
                   * DEBUG
                   */
                  if (SystemLogger.isEnabled(96))
                  {
                     logger.log(96,
                        "remove key=" + key
                           + " file length=" + len
                           + " filename=" + filename);
                  }

                  if (f.delete())
                  {
                     updateSize(-1 * len);
                  }
                  else
                  {
                     if (SystemLogger.isEnabled(2))
                     {
                        logger.log(2,
                           "FileCache::remove(" + key + ") can't delete file");
                     }
                  }
               }
            }
         }
         else
         {
            if (SystemLogger.isEnabled(4))
            {
               logger.log(4,
                  "FileCache::remove(" + key + ") file does not exist.");
            }
         }
      }
      catch (Exception e)
      {
         String exmsg = "remove("
            + f
            + ") exception="
            + e.getMessage();
         logger.log(1, "FileCache::" + exmsg, e);
         throw new CacheException(exmsg, e);
      }
      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20513, f.toString());
      }
   }

   /**
    * Get the capacity of the cache.
    */
   public final long capacity()
   {
      return capacity;
   }

   /**
    * Calculate the number of bytes used in the local file system by the cache.
    */
   public final long allocated() throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20514);
      }

      long allocated = 0;
      RandomAccessFile raf = null;
      FileLock fl = null;
      try
      {
         //obtain lock on info file, blocks purge operation and size updates
         synchronized (info)
         {
            try
            {
               // info holds one big-endian long, the running byte total. The File object's monitor
               // and the channel lock make this read wait for any updateSize in progress. open
               // must have run first, because info is null until then and the file gets its first
               // long from updateSize(0).
               raf = new RandomAccessFile(info, "rws");
               FileChannel fc = raf.getChannel();
               fl = getFileLock(fc);
               allocated = raf.readLong();
            }
            finally
            {
               if ((fl != null) && (fl.isValid()))
               {
                  fl.release();
               }
               if (raf != null)
               {
                  raf.close();
               }
               raf = null;
            }
         }
      }
      catch (Exception e)
      {
         String exmsg = "updateSize() exception=" + e.getMessage();
         logger.log(1, "FileCache::" + exmsg, e);
         throw new CacheException(exmsg, e);
      }
      finally
      {
         if (raf != null)
         {
            raf.close();
         }
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20514);
      }
      return allocated;
   }

   /**
    * Initialize the cache and prepare it become operational.
    */
   public final void open() throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20515);
      }

      // verify directory exists
      File cacheDir = new File(fileCachePath);
      // Only an existing directory is accepted; the cache never creates its own root.
      if (cacheDir.isDirectory())
      {
         // resolve relative fullpath, ie. "./dir"
         fileCachePath = cacheDir.getCanonicalPath();
         if (!fileCachePath.endsWith(File.separator))
         {
            fileCachePath = (fileCachePath + File.separator);
         }

         info = new File(fileCachePath + INFO_FILENAME);

         /**
          * remove entries written in an incompatible format
          */
         boolean isOK = consistencyCheck(cacheDir);

         // consistencyCheck runs before the info file is recreated, so when a cache in another
         // format is found, its stored total is deleted along with its entries.
         if (SystemLogger.isEnabled(96))
         {
            logger.log(96,
                       "FileCache::open cache data consistent=" + isOK);
         }

         if (!info.exists())
         {
            // A newly created info file gets a first long of 0 from updateSize, which allocated
            // relies on; an existing info file keeps the total from earlier runs.
            if (info.createNewFile())
            {
               updateSize(0);
            }
         }

         setName("FileCache-" + fileCachePath);
         // The thread starts by waiting for its first notify. Thread.start may be called only
         // once, so open can succeed only once per instance.
         start();
      }
      else
      {
         String exmsg = "unable to locate fileCachePath =" + fileCachePath;
         logger.log(1, "FileCache::open " + exmsg);
         throw new CacheException(exmsg);
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20515);
      }
   }

   /**
    * Samples a single entry, the first regular non-info file found depth first, and treats the
    * whole cache as stale if that one file lacks a version-2 header. An empty cache counts as
    * consistent.
    */
   boolean consistencyCheck(File dir) throws FileNotFoundException
   {
      boolean isConsistent = true;

      File f = findFirstCacheEntry(dir);
      if (f != null)
      {
         isConsistent = checkVersion(f);
      }

      if (!isConsistent) 
      {
         //remove cache entries and info file
         if (!info.delete())
         {
            // A failed delete of the info file is only logged; open then finds the file still
            // present and keeps its old total.
            logger.log(2, "FileCache::consistencyCheck unable to delete info file");
         }
         
         final List<File> entries = Collections.synchronizedList(new ArrayList<File>());
         // ls collects only non-empty files, so empty files stay after this cleanup.
         ls(dir, entries);
         File[] userResources = entries.toArray(new File[entries.size()]);
         for (int i = 0; i < userResources.length; i++)
         {
            File test = userResources[i];
            // This is a substring test on the whole path, so any file whose path contains ".info"
            // anywhere is kept, not only the info file itself.
            if (test.toString().indexOf(INFO_FILENAME) == -1)
            {
               // delete also removes the emptied directories between each file and the cache root.
               delete(dir, test, true);
            }
         }         
      }
      return isConsistent;
   }

   private File findFirstCacheEntry(File dir) throws FileNotFoundException
   {
      File cef = null;

      //collect top leval resources and subdirs
      File[] children = dir.listFiles(this.cef);
      // The filter only accepts subdirectories; any other file that is not named .info is recorded
      // in the filter as a side effect, and it is read from there.
      cef = this.cef.foundACacheEntry;
      if (cef == null)
      {
         //check if the input was an existing directory during recursion
         if (children == null)
         {
            // listFiles returns null when the path is not a readable directory; at the top level
            // this signals a bad cache root.
            throw new FileNotFoundException("Invalid cache dir");
         }
      
         //depth first search of the subdirectories
         for (int i = 0; (i < children.length) && ((cef = findFirstCacheEntry(children[i])) == null); i++);
      }
      
      //uninformed search stops at first cache entry
      return cef;
   }
   
   /**
    * Once foundACacheEntry is set, accept returns false for every file, so later listings come
    * back empty and the recursion unwinds at once. Regular files are never accepted; they are only
    * recorded.
    */
   final static class CacheEntryFilter implements FileFilter 
   {
      File foundACacheEntry = null;
      
      public boolean accept(final File file)
      {
         boolean match = false;
         if (this.foundACacheEntry == null)
         {
            if (file.isDirectory())
            {
               match = true;
            }
            else
            {
               // The info file is the one regular file in the tree that is not a cache entry.
               if (!file.getName().equals(INFO_FILENAME))
               {
                  this.foundACacheEntry = file;
               }
            }
         }
         return match;
      }
   }

   /**
    * Deletes entry, then walks its ancestors up to, but not including, test, which must be an
    * ancestor of entry. The return value says only whether entry itself was deleted.
    */
   boolean delete(File test, final File entry, boolean recursive)
   {
      boolean deleted = entry.delete();

      File parent = entry.getParentFile();
      while (parent.compareTo(test) != 0)
      {
         if (parent.isDirectory())
         {
            File[] childrenOfParent = parent.listFiles();
            // In recursive mode every direct child of each ancestor is deleted first; File.delete
            // fails on non-empty directories, so only files and empty subdirectories go.
            // Non-recursive mode stops at the first ancestor that still has children.
            if (recursive)
            {
               for (int j = 0; j < childrenOfParent.length; j++)
               {
                  File child = childrenOfParent[j];
                  child.delete();
               }
            }
            else if (childrenOfParent.length != 0)
            {
               break;
            }
            // If the parent still holds a non-empty subdirectory, this delete fails without an
            // error and the walk goes on upward.
            parent.delete();
         }
         parent = parent.getParentFile();
      }
      return deleted;
   }

   /**
    * Reads only the first four bytes. A file of 24 bytes or fewer counts as invalid without being
    * opened, the same length rule get applies.
    */
   boolean checkVersion(File f)
   {
      boolean valid = false;
      if (f.length() > HEADER_LENGTH)
      {
         RandomAccessFile raf = null;
         try
         {
            raf = new RandomAccessFile(f, "rws");
            byte[] header = new byte[4];
            raf.read(header);
            int version = ((header[0] & 255) << 24) |
                          ((header[1] & 255) << 16) |
                          ((header[2] & 255) << 8) |
                          (header[3] & 255);
            if (version == 2)
            {
               valid = true;
            }
         }
         catch (IOException e)
         {
            // An I/O failure makes the entry count as invalid, which leads consistencyCheck to
            // clear the cache.
            logger.log(1,
                       "FileCache::checkVersion exception encountered for entry=" + f, 
                       e);
         }
         finally
         {
            if (raf != null)
            {
               try
               {
                  raf.close();
               }
               catch(IOException e)
               {
                  //ignore close failure
               }
            }
            raf = null;
         }
      }
      return valid;
   }

   /**
    * Shutdown and release any locked resources.
    */
   public final void close()
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20516);
      }

      //stop purging activites
      synchronized (this)
      {
         // closed is set and notify called under the monitor of this, so a waiting run wakes up,
         // finds closed true at its loop test, and ends.
         closed = true;
         this.notify();
      }

      fileCachePath = null;
      capacity = 0;
      threshold = 0;
      filesToPurge = null;
      expirations = null;
      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20516);
      }
   }

   /**
    * purges entries, earliest expiration first, once the allocated space
    * exceeds the threshold
    */
   public void run()
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20517);
      }

      try
      {
         //invoking thread using wait notify paradigm on 'this'

         //wait until purge is needed
         synchronized (this)
         {
            // The thread sleeps until updateSize or close calls notify; the closed test avoids
            // waiting when close has already run.
            if (!closed)
            {
               wait();
            }
         }

         while (!(closed))
         {
            try
            {
               if (SystemLogger.isEnabled(96))
               {
                  logger.log(96, "FileCache::run - thread woke up");
               }

               //determine capacity and threshold
               long allocated = allocated();
               // buffer is the purge target in bytes: threshold 80 and capacity 1,000,000 give
               // 800,000. updateSize wakes the thread only when the total passes capacity, and
               // this pass then removes entries until the total is at or below the target.
               double buffer = threshold * capacity * .01;
               if (allocated > buffer)
               {
                  StringBuffer message = new StringBuffer();
                  message.append("fileCachePath=");
                  message.append(fileCachePath);
                  message.append(" maxFileEntryLength=");
                  message.append(maxFileEntryLength);
                  message.append(" threshold=");
                  message.append(threshold);
                  message.append(" capacity=");
                  message.append(capacity);
                  message.append(" allocated=");
                  message.append(allocated);
                  logger.log(4, 20001, message.toString());

                  //walk availible cache elements
                  File[] files = sortFiles();
                  int i = 0;
                  while ((i < files.length) && (allocated > buffer))
                  {
                     File f = files[i];
                     remove(f.getName(), f);
                     // After each removal the total is read again from the info file rather than
                     // computed locally, so changes made by other threads during the pass are
                     // counted.
                     allocated = allocated();
                     i++;
                  }
               }
               synchronized (this)
               {
                  if (!closed)
                  {
                     wait();
                  }
               }
            }
            catch (Exception e)
            {

               //paranoid check
               logger.log(1, 25000);
               // A failure in a pass is logged and the loop goes on; because the wait sits inside
               // the same try, the next pass starts without waiting.
               logger.log(1,
                  "FileCache::run exception=" + e.getMessage(), e);
               e.printStackTrace();
            }
         }
      }
      catch (Exception e)
      {
         //paranoid check
         logger.log(1, 25000);
         // Only a failure in the first wait reaches here, and the thread then ends.
         logger.log(1,
            "FileCache::run exception=" + e.getMessage(), e);
         e.printStackTrace();
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20517);
      }
   }

   /**
    * This method is responsible for adding CacheEntry to cache. Objects and
    * associated property key-values are persisted as resources to the local
    * filesystem. Persisted objects belong to a single folder hierarchy
    * constructed on the fly to support entry size limitations.
    * 
    * @param o the CacheObject whose contents are to be persisted
    * @throws Exception for IO and serialization constraints
    */
   final long write(CacheObject o) throws Exception
   {
      // size adds up the data and property bytes written, without the 24-byte header; it is what
      // put returns and what is compared with capacity.
      long size = 0;
      int hash = 0;
      if (SystemLogger.isEnabled(96))
      {
         hash = o.hashCode();
         logger.log(32, 20518, String.valueOf(hash));
      }

      //channel to file for locking
      RandomAccessFile raf = null;
      FileChannel fc = null;
      FileLock fl = null;

      //cache entry file
      File f = null;
      String key = o.getKey();

      try
      {
         // With create true, getFile makes missing directories and creates the file when the key
         // needs a split path; for a short key, opening the file in "rws" mode below creates it.
         f = getFile(key, true);
         if (f != null)
         {
            String filename = f.getName().intern();
            synchronized (filename)
            {
               //obtain lock on file
               try
               {
                  raf = new RandomAccessFile(f, "rws");
                  fc = raf.getChannel();
                  fl = getFileLock(fc);

                  /**
                   * DEBUG
                   */
                  long length = f.length();
                  if (SystemLogger.isEnabled(96))
                  {
                     logger.log(96,
                                "FileCache::write key=" + key
                                + " file length=" + length
                                + " filename=" + filename);
                  }

                  if ((fl == null) && SystemLogger.isEnabled(96))
                  {
                     logger.log(96,
                                "FileCache::write unable to obtain FileLock for key="
                                + key
                                + " file length=" + length
                                + " filename=" + filename);
                  }
                  else
                  {
                     //truncate existing content
                     if (length > 0)
                     {
                        // An existing entry is overwritten; truncating it to 0 first ensures no
                        // bytes of a longer older entry remain. length keeps the old size, so the
                        // total can later be adjusted by the difference.
                        raf.setLength(0);
                        if (SystemLogger.isEnabled(96))
                        {
                           logger.log(96,
                                      "FileCache::write key=" + key
                                      + " set file length=" + f.length()
                                      + " filename=" + filename);
                        }
                     }

                     //capture serialized properties
                     byte[] properties = processProperties(o);
                     // processProperties runs before getExpiration is read, because it moves an
                     // Expires property into the object's expiration.
                     Object data = o.getData();

                     //current file format version
                     int version = 2;

                     //track expiration time
                     long expire = o.getExpiration();

                     int type = o.getDataFlavor();
                     int dataSize = 0;
                     // For flavor 1 the data size is known in advance. For flavor 0 it stays 0 in
                     // the first header write and is patched after compressing.
                     if (type == 1)
                     {
                        dataSize = ((byte[]) data).length;
                     }
                     int propertySize = 0;
                     if (properties != null)
                     {
                        propertySize = properties.length;
                     }

                     byte[] header = new byte[HEADER_LENGTH];
                     // Every field is stored big-endian, most significant byte first; version 2
                     // becomes bytes 0, 0, 0, 2, and get reverses the same shifts.
                     header[0] = (byte) ((version >> 24) & 255);
                     header[1] = (byte) ((version >> 16) & 255);
                     header[2] = (byte) ((version >> 8) & 255);
                     header[3] = (byte) (version & 255);
               
                     header[4] = (byte) (expire >> 56 & 255);
                     header[5] = (byte) (expire >> 48 & 255);
                     header[6] = (byte) (expire >> 40 & 255);
                     header[7] = (byte) (expire >> 32 & 255);
                     header[8] = (byte) (expire >> 24 & 255);
                     header[9] = (byte) (expire >> 16 & 255);
                     header[10] = (byte) (expire >> 8 & 255);
                     header[11] = (byte) (expire & 255);

                     header[12] = (byte) (type >> 24 & 255);
                     header[13] = (byte) (type >> 16 & 255);
                     header[14] = (byte) (type >> 8 & 255);
                     header[15] = (byte) (type & 255);

                     header[16] = (byte) (dataSize >> 24 & 255);
                     header[17] = (byte) (dataSize >> 16 & 255);
                     header[18] = (byte) (dataSize >> 8 & 255);
                     header[19] = (byte) (dataSize & 255);

                     header[20] = (byte) (propertySize >> 24 & 255);
                     header[21] = (byte) (propertySize >> 16 & 255);
                     header[22] = (byte) (propertySize >> 8 & 255);
                     header[23] = (byte) (propertySize & 255);

                     //write header bytes
                     raf.write(header);

                     //write data bytes: raw byte[]
                     if (o.getDataFlavor() == 1)
                     {
                        raf.write((byte[]) data);
                        data = null;
                        size += (dataSize);
                     }
                     else if (o.getDataFlavor() == 0)
                     {
                        //write data bytes: serialize object
                        ProxyDeflaterOutputStream pdos =
                           new ProxyDeflaterOutputStream(new RandomAccessOutputStream(raf));
                        // The object is serialized through a deflating stream that writes straight
                        // into the file after the header; finish completes the compressed output
                        // before the file position is read.
                        ObjectOutputStream oos = new ObjectOutputStream(pdos);
                        oos.writeObject(data);
                        pdos.finish();

                        // The compressed length on disk is how far the file pointer moved past the
                        // header; a pointer at 1,024 gives a dataSize of 1,000.
                        size += (pdos.getCount());
                        data = null;

                        //collect actual content size
                        dataSize = (int) (fc.position() - HEADER_LENGTH);

                        //rewrite the data size field of the header
                        fc.position(16);
                        // Header bytes 20 to 23 serve as scratch to encode dataSize, and those
                        // four bytes are written at offset 16, the data size field. The property
                        // size already on disk at offset 20 is unchanged, and the pointer then
                        // returns to the end of the data.
                        header[20] = (byte) (dataSize >> 24 & 255);
                        header[21] = (byte) (dataSize >> 16 & 255);
                        header[22] = (byte) (dataSize >> 8 & 255);
                        header[23] = (byte) (dataSize & 255);
                        raf.write(header, 20, 4);

                        //set position to start of properties
                        fc.position(HEADER_LENGTH + dataSize);
                     }
                     else
                     {
                        // Flavors other than 0 and 1 are rejected with a CacheException.
                        StringBuffer message = new StringBuffer();
                        message.append("FileCache::write(");
                        message.append(key);
                        message.append(") unsupported or unknown file type");
                        logger.log(1, message.toString());
                        throw new CacheException(message.toString());
                     }

                     //write property bytes
                     if (propertySize > 0)
                     {
                        raf.write(properties);
                        size += (propertySize);
                        properties = null;
                     }

                     //align last modifed time
                     f.setLastModified(((CacheEntry) o).getLastModified());

                     // The setLastModified call just above casts o to CacheEntry, so any other
                     // CacheObject fails there with ClassCastException, which the catch below
                     // wraps as a CacheException.
                     if (SystemLogger.isEnabled(96))
                     {
                        logger.log(96,
                                   "FileCache::write successful key=" + key
                                   + " file length=" + f.length()
                                   + " filename=" + filename);
                     }

                     //file cannot be larger than repository
                     if (size >= capacity)
                     {
                        // An entry whose data and property bytes reach capacity is deleted and
                        // rejected, so capacity must be set positive in the constructor, since
                        // with the default of 0 every write ends here. The total has not yet been
                        // increased, so no correction is made.
                        boolean deleted = f.delete();
                        StringBuffer message = new StringBuffer();
                        message.append("FileCache::write(");
                        message.append(key);
                        message.append(") file deleted=");
                        message.append(deleted);
                        message.append(" file length=");
                        message.append(length);
                        message.append(" exceeds capacity=");
                        message.append(capacity);
                        logger.log(1, message.toString());
                        throw new CacheException(message.toString());
                     }

                     //protect against invalid file state discovered between threads
                     if (f.length() < HEADER_LENGTH)
                     {
                        // If the file is shorter than a header after writing, it is deleted and
                        // the cache total is left as it was.
                        StringBuffer message = new StringBuffer();
                        message.append("FileCache::write(");
                        message.append(")");
                        if (f.exists())
                        {
                           boolean deleted = f.delete();
                           message.append(" file deleted=");
                           message.append(deleted);
                        }
                        else
                        {
                           message.append(" file doesn't exist");
                        }
                        message.append(" file length=");
                        message.append(length);
                        message.append(" capacity=");
                        message.append(capacity);
                        logger.log(4, message.toString());
                     }
                     else
                     {
                        //update cache size, which may trigger the purge thread
                        long len = f.length() - length;
                        // Only the change from the old length is added: rewriting a 300-byte entry
                        // as 250 bytes calls updateSize(-50). This is the call that can wake the
                        // purge thread.
                        if (len != 0)
                        {
                           updateSize(len);
                        }
                     }
                  }
               }
               finally
               {
                  if ((fl != null) && (fl.isValid()))
                  {
                     fl.release();
                  }
                  if (raf != null)
                  {
                     raf.close();
                  }
                  raf = null;
                  fc = null;
                  fl = null;
                  f = null;
               }
            }
         }
         else
         {
            if (SystemLogger.isEnabled(2))
            {
               logger.log(2,
                  "FileCache::write(" + key + ") file does not exist");
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         String exmsg = "unable to add entry:" + key + ":" + e.getMessage();
         logger.log(1, "FileCache::write " + exmsg, e);
         throw new CacheException(exmsg, e);
      }
      finally
      {
         if (f != null)
         {
            f.setLastModified(System.currentTimeMillis());
         }
         if (raf != null)
         {
            raf.close();
            raf = null;
         }
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20518, String.valueOf(hash));
      }
      return size;
   }

   /**
    * determine exact set of resources to purge based on expiration time,
    * invoked in response to newly added resource, or volume of resources has
    * surpassed cache thresholds
    * 
    * @return array of resources to purge
    */
   final File[] sortFiles()
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20519);
      }

      File[] filesArray = null;
      try
      {
         // getFiles returns every non-empty entry file in the tree, or the top-level listing when
         // there are no subdirectories.
         File[] filesInCache = getFiles();
         filesArray = filesInCache;
         int len = filesInCache.length;
         // Each file can add one expiration to the LongBuffer. So when the listing is larger than
         // both DEFAULT_SIZE and the buffer, both structures are replaced with ones sized to the
         // file count, since a put past capacity throws BufferOverflowException.
         if (len > 0)
         {
            //resize for more held into cache
            if ((len > DEFAULT_SIZE) && (len > expirations.capacity()))
            {
               //reallocate to prevent overflow for future requests
               expirations = LongBuffer.allocate(len);
               filesToPurge = new HashMap(len);
            }
            for (int i = 0; i < len; i++)
            {

               //capture channel for file locking
               RandomAccessFile raf = null;
               FileLock fl = null;

               File f = filesInCache[i];
               if (f.exists())
               {
                  String filename = f.getName().intern();
                  synchronized (filename)
                  {
                     //verify file exists, may have been deleted from different thread
                     if ((f.exists()))
                     {
                        try
                        {
                           //obtain lock on file
                           raf = new RandomAccessFile(f, "rws");
                           fl = getFileLock(raf.getChannel());

                           /**
                            * DEBUG
                            */
                           long length = f.length();
                           if (SystemLogger.isEnabled(96))
                           {
                              logger.log(96,
                                         "sortFiles key=" + REVERSE(filename)
                                         + " file length=" + length
                                         + " filename=" + filename);
                           }

                           if ((fl == null) && SystemLogger.isEnabled(96))
                           {
                              logger.log(96,
                                         "sortFiles unable to obtain FileLock for key="
                                         + REVERSE(filename)
                                         + " file length=" + length
                                         + " filename=" + filename);
                           }
                           else if (length >= HEADER_LENGTH)
                           {
                              //confirm version
                              int ver = raf.readInt();
                              // The version is checked as in get; a mismatch is thrown into the
                              // catch below, which deletes the file.
                              if (ver != 2)
                              {
                                 String exmsg = "FileCache::sortFiles version="
                                    + ver;
                                 logger.log(1, 25014, exmsg);
                                 throw new CacheException(exmsg);
                              }

                              // After readInt the pointer is at offset 4, so readLong returns the
                              // expiration field.
                              long expiration = raf.readLong();

                              //entries without a positive expiration time
                              //are not purged
                              if (expiration > 0)
                              {
                                 // Each positive expiration is appended once per file, and the
                                 // file goes into a list keyed by the decimal text of that time,
                                 // so files with the same time share one list.
                                 expirations.put(expiration);
                                 List sameExpiration = (List) filesToPurge.get(String.valueOf(expiration));
                                 if (sameExpiration == null)
                                 {
                                    sameExpiration = new ArrayList();
                                    filesToPurge.put(String.valueOf(expiration), sameExpiration);
                                 }
                                 sameExpiration.add(f);
                              }
                           }
                           else
                           {
                              //invalid content, cleanup
                              StringBuffer message = new StringBuffer();
                              // Files shorter than a header are deleted here and their length is
                              // subtracted from the total.
                              message.append("FileCache::sortFiles(");
                              message.append(REVERSE(filename));
                              message.append(")");
                              if (f.exists())
                              {
                                 boolean deleted = f.delete();
                                 if (deleted)
                                 {
                                    updateSize(-1 * length);
                                 }
                                 message.append(" file deleted=");
                                 message.append(deleted);
                              }
                              else
                              {
                                 message.append(" file doesn't exist");
                              }
                              message.append(" file length=");
                              message.append(length);
                              message.append(" capacity=");
                              message.append(capacity);
                              logger.log(4, message.toString());
                           }
                        }
                        catch (Exception e)
                        {
                           // Any failure while reading one file, a version mismatch included,
                           // deletes that file and moves on to the next, so sortFiles also removes
                           // unreadable entries.
                           StringBuffer message = new StringBuffer();
                           message.append("FileCache::sortFiles(");
                           message.append(REVERSE(filename));
                           message.append(")");
                           if (f.exists())
                           {
                              long fileLen = f.length();
                              boolean deleted = f.delete();
                              if (deleted)
                              {
                                 updateSize(-1 * fileLen);
                              }
                              message.append(" file deleted=");
                              message.append(deleted);
                           }
                           else
                           {
                              message.append(" file doesn't exist");
                           }
                           message.append(" file length=");
                           message.append(f.length());
                           message.append(" capacity=");
                           message.append(capacity);
                           message.append(" exception=");
                           message.append(e.getMessage());
                           logger.log(2, message.toString(), e);
                        }
                        finally
                        {
                           if ((fl != null) && (fl.isValid()))
                           {
                              fl.release();
                           }
                           if (raf != null)
                           {
                              raf.close();
                           }
                           fl = null;
                           raf = null;
                        }
                     }
                  }
               }
            }

            //sort file listing
            int dupes = expirations.capacity() - expirations.remaining();

            // dupes is the number of expirations put, duplicates included, because a buffer that
            // has only been written to has its position at capacity minus remaining.
            if (dupes > 0)
            {
               long[] temp = new long[dupes];

               // flip sets the limit to that position and rewinds to 0, so get copies exactly the
               // values put.
               expirations.flip();
               expirations.get(temp, 0, dupes);

               //sort numeric expires into temporally order
               Arrays.sort(temp);

               //locate the files in expiration order
               List orderedFiles = new ArrayList(temp.length);
               for (int i = 0; i < temp.length; i++)
               {
                  // After sorting, equal times are adjacent, and a time's file list is added only
                  // at its first occurrence. For times 300, 100, 300 from files A, B, C, the
                  // sorted array is 100, 300, 300 and the result is B, A, C.
                  if ((i == 0) || (temp[i] != temp[i - 1]))
                  {
                     orderedFiles.addAll((List) filesToPurge.get(String.valueOf(temp[i])));
                  }
               }

               filesArray = (File[]) orderedFiles.toArray(new File[0]);

               //reset for future use
               filesToPurge.clear();
               // Clearing both leaves them empty for the next purge pass; when no file had a
               // positive expiration, nothing was put, so they are already empty.
               expirations.clear();
            }
         }
      }
      catch (Exception e)
      {
         logger.log(2,
            "FileCache::sortFiles exception=" + e.getMessage(), e);
         // Any other failure yields null instead of a listing.
         filesArray = null;
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20519);
      }
      return filesArray;
   }

   /**
    * determine location to persist resource to local file system
    * 
    * @return the file holding the resource
    */
   File getFile(String key, boolean create) throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20521,
            (key + "," + create));
      }

      File f = null;
      String conversion = null;
      // CONVERT turns the key into letters, digits and % escapes, so the name contains no path
      // separator of its own before the splitting below.
      conversion = CONVERT(key);
      int strlen = conversion.length();

      if (strlen > maxFileEntryLength)
      {
         //seed
         int subDirs = 0;
         // attempt is the number of full segments that fit; a separator goes after every
         // maxFileEntryLength characters, and the insert index moves along to allow for the
         // separators already added.
         int attempt = (strlen / maxFileEntryLength);

         StringBuffer sb = new StringBuffer(strlen + attempt);
         sb.append(conversion);

         //create properly delimited hierarchy within provided constraints
         int maxPos = 1 + attempt;
         for (int i = 1; i < maxPos; i++)
         {
            // With maxFileEntryLength 3 and "abcdefgh", attempt is 2. i = 1 inserts at 3, giving
            // "abc/defgh", and i = 2 inserts at 7, giving "abc/def/gh", where "/" is the platform
            // separator.
            sb.insert((i + i * maxFileEntryLength - 1), File.separatorChar);
         }

         //drop a trailing separator char
         int dataLength = sb.length();
         // When the length is an exact multiple, the last insert lands at the end: "abcdef"
         // becomes "abc/def/", and the trailing separator is dropped to give "abc/def".
         if (sb.charAt(dataLength - 1) == File.separatorChar)
         {
            dataLength--;
         }
         String test = new StringBuffer().append(fileCachePath).append(sb.substring(0, dataLength)).toString();
         f = new File(test);

         //create directory hierarchy, file creates will handle other threads
         if ((create) && (!f.exists()))
         {
            // Only the parent directories are made here. createNewFile returns false without error
            // if another thread created the file first.
            File temp = new File(test.substring(0, test.lastIndexOf(File.separatorChar)));
            if (!temp.exists())
            {
               temp.mkdirs();
            }
            f.createNewFile();
         }
      }
      else
      {
         // A short name is a file directly in the cache root, and it is not created here even when
         // create is true.
         String test = new StringBuffer().append(fileCachePath).append(conversion).toString();
         f = new File(test);
      }

      if (SystemLogger.isEnabled(96))
      {
         // f.length() is 0 for a file that does not exist.
         logger.log(64, 20521,
            key + ", " + create
            + " length=" + f.length()
            + " file=" + f);
      }

      return f;
   }

   /**
    * escapes every character other than a digit or an ASCII letter as '%'
    * followed by its hex code
    * 
    * @param input A string
    * @return The modified String
    */
   final static String CONVERT(final String input)
   {

      // Each input char gives either itself or an escape, so the buffer is sized at twice the
      // input length to start.
      StringBuffer application = new StringBuffer((input.length() * 2));
      char[] builder = input.toCharArray();
      int characterEncoding;

      for (int i = 0; i < builder.length; i++)
      {
         characterEncoding = builder[i];
         // 48 to 122 spans '0' to 'z'; the two inner tests escape the gaps 58 to 64 and 91 to 96
         // between digits, upper case and lower case, so only [0-9A-Za-z] passes through
         // unchanged.
         if ((characterEncoding >= 48) && (characterEncoding <= 122))
         {
            if ((characterEncoding > 57) && (characterEncoding < 65))
            {
               application.append('%').append(Integer.toHexString((int) builder[i]));

            }
            else if ((characterEncoding > 90) && (characterEncoding < 97))
            {
               application.append('%').append(Integer.toHexString((int) builder[i]));
            }
            else
            {
               application.append(builder[i]);
            }
         }
         else
         {
            // Every other char, including '.', '/', '%' and non-ASCII chars, becomes '%' plus
            // lower-case hex: "a/b" gives "a%2fb" and 'é' gives "%e9".
            application.append('%').append(Integer.toHexString((int) builder[i]));
         }
      }
      return application.toString();

   }

   /**
    * reverses CONVERT, ignoring separator chars
    * 
    * @param input String of hex codes to be reverted
    * @return String representation of hex
    */
   final static String REVERSE(String input)
   {

      StringBuffer application = new StringBuffer();
      char[] operators;

      //remove unwanted characters
      if (input.indexOf(File.separatorChar) != -1)
      {
         // The separators getFile inserted are removed first, which also rejoins an escape split
         // across a segment boundary: "a%2", separator, "fb" becomes "a%2fb".
         operators = input.toCharArray();
         for (int i = 0; i < operators.length; i++)
         {
            char temp = operators[i];
            if (temp != File.separatorChar)
               application.append(temp);
         }
         input = application.toString();
         application.setLength(0);
      }

      //conver to readable String
      operators = input.toCharArray();
      for (int i = 0; i < operators.length; i++)
      {

         //better be a hex
         char temp = operators[i];
         // Each '%' takes the next two characters as a hex code, so "a%2fb" turns back into "a/b";
         // here it turns file names back into keys for log messages.
         if (temp == '%')
         {
            char[] subChar = new char[2];
            subChar[0] = operators[i + 1];
            subChar[1] = operators[i + 2];
            String subString = new String(subChar);
            int encodedValue = Integer.parseInt(subString, 16);
            char inserted = (char) encodedValue;
            application.append(inserted);
            i += 2;
         }
         else
         {
            application.append(temp);
         }
      }
      return application.toString();
   }

   /**
    * get array of all cache entries from within cache
    * 
    * @return list of Files
    */
   final File[] getFiles() throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20522);
      }

      //collect top leval resources and subdirs
      File resources = new File(fileCachePath);
      // ResourcesFileFilter drops the info file, so it is never purged or sorted as an entry.
      File[] children = resources.listFiles((FileFilter) new ResourcesFileFilter());

      //is there anything there
      int len = children.length;
      boolean gatherFiles = false;
      if (len > 0)
      {
         // The tree is walked only when at least one subdirectory exists; otherwise the flat
         // listing is returned as it is, empty files included.
         for (int i = 0; (i < len) && (gatherFiles == false); i++)
         {
            if (children[i].isDirectory())
            {
               gatherFiles = true;
            }
         }
      }

      //this is an expensive operation, but expected in context.
      if (gatherFiles)
      {
         final List entries = Collections.synchronizedList(new ArrayList());

         //walk directory tree
         for (int i = 0; i < len; i++)
         {
            // For a top-level file, listFiles gives null, so ls adds the file itself. The result
            // therefore holds the root files and the files from the subdirectories, but no
            // directories.
            ls(children[i], entries);
         }
         children = (File[]) entries.toArray(new File[entries.size()]);
      }

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20522);
      }
      return children;
   }

   /**
    * depth first search of cache directories collecting non-empty cache files
    * 
    * @param dir directory or file to walk
    * @param list receives the files found
    */
   final void ls(File dir, List list)
   {

      /**
       * Note: while directories are being deleted, dir.listFiles() may
       * return null for a directory, in which case it is handled as a file.
       */
      File[] children = dir.listFiles();
      // Subdirectories are walked depth first, and only files of non-zero length are collected, so
      // files just created by getFile and still empty are skipped.
      if (children != null)
      {
         for (int i = 0; i < children.length; i++)
         {
            if (children[i].isDirectory())
            {
               ls(children[i], list);
            }
            else
            {
               if (children[i].length() > 0)
               {
                  list.add(children[i]);
               }
            }
         }
      }
      else
      {
         // A null listing is treated as a file, which covers both a file passed in and a directory
         // removed while the walk was in progress.
         if (dir.length() > 0)
         {
            list.add(dir);
         }
      }
   }

   /**
    * Updates properties of CacheEntry byte buffer must be utf-8 encoded, hence a
    * StringBuffer is passed along background system locale handling
    * 
    * @param buffer persisted cache entry properties
    * @param property the key of the property pair to be reset
    * @param value the value of the property pair to be reset
    */
   final void updateProperties(StringBuffer buffer, String property, String value) throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20523,
            String.valueOf(buffer.length()));
      }

      // The text is a series of name$value$ pairs. For the buffer "a$1$b$2$" and a = 5, the match
      // is at 0 and the value's closing '$' is found at 3. Characters 0 to 3 are removed and
      // "a$5$" is appended, giving "b$2$a$5$".
      int indexOf = buffer.indexOf(property + "$");
      if (indexOf > -1)
      {
         //update
         buffer.delete(indexOf, buffer.indexOf("$", (indexOf + property.length() + 1)) + 1);
      }
      buffer.append(property);
      buffer.append('$');
      buffer.append(value);
      buffer.append('$');

      if (SystemLogger.isEnabled(96))
      {
         logger.log(64, 20523,
            String.valueOf(buffer.length()));
      }
   }

   /**
    * Persists name value pairs for cache objects byte buffer must be utf-8
    * encoded, hence a StringBuffer is passed along background system locale
    * handling
    * 
    * @param object a cache object whose properties are to be encoded
    * @return byte array of the property list
    */
   byte[] processProperties(CacheObject object) throws Exception
   {
      StringBuffer buffer = new StringBuffer();
      Hashtable properties = object.getProperties();
      if (properties != null)
      {
         Enumeration keys = properties.keys();
         if (keys != null)
         {
            while (keys.hasMoreElements())
            {
               String key = (String) keys.nextElement();
               String value = object.getProperty(key);
               // Expires is not stored as text: it is parsed and set as the object's expiration,
               // which write then stores in the header; a non-numeric value throws
               // NumberFormatException.
               if (!key.equals(EXPIRES))
               {
                  buffer.append(key);
                  buffer.append('$');
                  buffer.append(value);
                  buffer.append('$');
               }
               else
               {
                  object.setExpiration(Long.parseLong(value));
               }
            }
         }
      }
      // With no properties the result is null, which write turns into a property size of 0.
      return (buffer.length() > 0) ? buffer.toString().getBytes("UTF-8") : null;
   }

   /**
    * upadates size of cache
    * 
    * @param delta change is bytes
    */
   private void updateSize(long delta) throws Exception
   {
      if (SystemLogger.isEnabled(96))
      {
         logger.log(32, 20524,
            String.valueOf(delta));
      }

      long allocated;
      RandomAccessFile raf = null;
      FileLock fl = null;

      try
      {
         //protect purge operation and file read
         synchronized (info)
         {
            try
            {
               raf = new RandomAccessFile(info, "rws");
               fl = getFileLock(raf.getChannel());

               //size is intialized with info file creation
               allocated = info.length();
               // A newly created info file has length 0, so the total starts at 0 and this call
               // writes the first long. Otherwise the stored long is read and the pointer returned
               // to 0 so the new value overwrites it; a stored 5,000 with delta -300 writes 4,700.
               if (allocated > 0)
               {
                  allocated = raf.readLong();
                  raf.seek(0);
               }
               allocated = allocated + delta;
               raf.writeLong(allocated);
            }
            finally
            {
               if ((fl != null) && (fl.isValid()))
               {
                  fl.release();
               }
               fl = null;
               raf.close();
               raf = null;
            }
         }

         //guidline size has been exceeded
         if (allocated > capacity)
         {
            //wake the purge thread
            synchronized (this)
            {
               // Passing capacity, not the threshold, is what wakes run. notify must be called
               // while holding the monitor of this, the same one run waits on.
               this.notify();
            }
         }
      }
      catch (Exception e)
      {
         String exmsg = "updateSize() exception=" + e.getMessage();
         logger.log(1, "FileCache::" + exmsg, e);
         throw new CacheException(exmsg, e);
      }
      finally
      {
         if ((fl != null) && (fl.isValid()))
         {
            fl.release();
         }
         if (raf != null)
         {
            raf.close();
         }
      }
   }

   /**
    * obtains an exclusive lock on the channel
    * 
    * @param fc the channel whose lock is needed
    * @return FileLock
    */
   private FileLock getFileLock(FileChannel fc) throws IllegalStateException
   {
      FileLock fl = null;
      boolean getLock = true;
      int attempts = 0;
      do
      {
         try
         {
            // The first attempt calls the blocking lock. Later attempts sleep 10 ms and call
            // tryLock, which returns null while another process holds the lock. After one lock and
            // two tryLock calls, the next round throws IllegalStateException.
            if (attempts == 0)
            {
               attempts = 1;
               fl = fc.lock();
            }
            else
            {
               if (attempts < 3)
               {
                  attempts++;
                  Thread.sleep(10);
                  fl = fc.tryLock();
               }
               else
               {
                  logger.log(1,
                     "FileCache::getFileLock:" +
                        "Unable to obtain lock:" + attempts);
                  throw new IllegalStateException("Unable to obtain exclusive file lock");
               }
            }
         }
         catch (AsynchronousCloseException e)
         {
            // Lock failures are logged and counted as a failed attempt instead of being thrown.
            // OverlappingFileLockException arises when this JVM already holds a lock on the file.
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (ClosedChannelException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (OverlappingFileLockException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (FileLockInterruptionException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (NonReadableChannelException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (NonWritableChannelException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (InterruptedException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }
         catch (IOException e)
         {
            logger.log(1, "FileCache::getFileLock:", e);
         }

         // The loop ends only with a valid lock in hand, so callers get either a non-null lock or
         // the exception.
         if (fl == null)
         {
            getLock = true;
         }
         else if (!fl.isValid())
         {
            fl = null;
            getLock = true;
         }
         else
         {
            getLock = false;
         }
      }
      while (getLock);

      return fl;
   }

   /**
    * excludes the info file from the cache resource listing
    */
   final class ResourcesFileFilter implements FileFilter
   {

      public final boolean accept(final File pathname)
      {
         // info must be set by open before any listing. File.equals compares path strings, and
         // this match holds because open built info and the cache root from the same canonical
         // path.
         return (!info.equals(pathname));
      }
   }
}
