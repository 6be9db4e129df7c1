package com.ibm.vxi.cachemgr;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.File;
import java.util.Hashtable;

/**
 * The CacheManager class provides the APIs to manage the cache
 * at application level. Cache can be maintained in the memory or
 * persisted in the file system or both simultaneously.
 * A configuration parameter can be specified to make cache persistence.
 */
public final class CacheManager implements CacheManagerSPI {

  /** The version of this class. */
  public static final int VERSION = 2;

  /** The file cache. */
  FileCache file = null;
  /** The memory cache. */
  MemoryCache memory = null;
  /** The file cache path*/
  String fileCachePath = null;
  /** The size of the file cache in number of bytes. */
  int fileCacheSize = 0;
  /** The size of the memory cache in number of bytes. */
  int memCacheSize = 0;
  /** The threshold large cache file to manage. */
  int threshold = 80;
  /** The max file entry length in number of bytes. */
  int maxFileEntryLength = 255;
  /** The open flag. */
  boolean opened = false;

  /** Use the System Logger */
  static Logger logger = SystemLogger.getLogger(); 

  /**
   * Default constructor.
   */
  public CacheManager() {
  }

  /**
   * Construct a cache manager.
   *
   * @param   fileCachePath cache path
   */
  CacheManager(String fileCachePath) {
    this.fileCachePath = fileCachePath;
  }

  /**
   * Get a cache object instance.
   *
   * @return  new cache object
   *
   * @exception CacheStateException cache manager not avaiable
   * @exception CacheException cache manager internal error
   */
  public CacheObject makeCacheObject()
    throws CacheStateException, CacheException {

    if (!opened) {
      String message = "CacheManager is not open for fileCachePath="+ fileCachePath;
      logger.log(1, 25001, message); 
      throw new CacheStateException(message);
    }

    return new CacheEntry();
  }

  /**
   * Returns cached data for the specified URL.
   *
   * @param   key the key of the cache entry
   * @return  the cached data or null if it could not be found
   *
   * @exception CacheStateException cache manager not avaiable
   * @exception CacheException cache manager internal error
   */
  public final CacheObject get(String key)
    throws CacheStateException, CacheException {

    // Mark start of get
    if (SystemLogger.isEnabled(96))
      logger.log(32, 20502, key);

    if (!opened) {
      String message = "CacheManager is not open for fileCachePath="+ fileCachePath;
      logger.log(1, 25001, message); 
      throw new CacheStateException(message);
    }

    CacheObject co = null;
    try
    {
      long memoryUpdated = -1;;
      if (memory != null) {
        co = memory.get(key);
        if (SystemLogger.isEnabled(96))
          logger.log(96, "CacheManager::get(" + key + ") memory cache value=" + co);
      }
      if (co != null) {
        memoryUpdated = ((CacheEntry)co).getLastModified();
      }
      long fileUpdated = -1;
      if (file != null) {
        File f = file.getFile(key, false);
        if ((f != null) && f.exists())
          fileUpdated = f.lastModified();
      }

      // The file cache is newer than the memory cache
      if (fileUpdated > memoryUpdated) {
        co = file.get(key);
        if (SystemLogger.isEnabled(96))
          logger.log(96, "CacheManager::get(" + key + ") file cache value=" + co);

        if (memory != null) {
          if (co != null)
            memory.put(co);
          else co = memory.get(key);
        }
      }
    }
    catch(Exception e) {
      String message = e.getMessage();
      logger.log(1, 25001, message);
      throw new CacheException(message, e);
    }

    // Mark end of get
    if (SystemLogger.isEnabled(96)) {
      int id = 0;
      if (co != null)
        id = co.hashCode();
      logger.log(64, 20502, key + " value=" + id);
    }

    return co;
  }

  /**
   * Add a object to the cache.
   *
   * @param   co the cache object to add
   * @exception CacheStateException cache manager not avaiable
   * @exception CacheException cache manager internal error
   */
  public final void put(CacheObject co)
    throws CacheStateException, CacheException {

    // Mark start of put
    int id = 0;
    if (SystemLogger.isEnabled(96)) {
      id = co.hashCode();
      logger.log(32, 20503, String.valueOf(id));
    }

    if (!opened) {
      String message = "CacheManager is not open for fileCachePath="+ fileCachePath;
      logger.log(1, 25004, message); 
      throw new CacheStateException(message);
    }

    try
    {
      // File cache first on put
      if (file != null) {
        long size = file.put(co);
        if (size > 0)
          ((CacheEntry)co).setSize(size);
      }

      if (memory != null) {
        if (co.getSize() == 0) {
          long size = NullOutputStream.getLength(co);
          if (SystemLogger.isEnabled(96))
            logger.log(96, "CacheManager::put(" + co.getKey() + ") NullOutputStream.getLength=" + size);
          ((CacheEntry)co).setSize(size);
        }
        memory.put(co);
      }
    }
    catch(Exception e) {
      String message = e.getMessage();
      logger.log(1, 25004, message);
      throw new CacheException(message, e);
    }

    // Mark end of put
    if (SystemLogger.isEnabled(96))
      logger.log(64, 20503, String.valueOf(id));
  }

  /**
   * Update a cache entry with the key, last modified and its contents.
   *
   * @param   key the key of the cache entry
   * @param   lastModified the last modified value
   * @param   content the new content value
   * @exception CacheStateException cache manager not avaiable
   * @exception CacheException cache manager internal error
   */
  public void update(String key, String lastModified, String content)
    throws CacheStateException, CacheException {

    if (SystemLogger.isEnabled(96))
      logger.log(32, 20504, key);

    if (!opened) {
      String message = "CacheManager is not open for fileCachePath="+ fileCachePath;
      logger.log(1, 25014, message); 
      throw new CacheStateException(message);
    }

    try
    {
      if (memory != null) memory.update(key, lastModified, content);

      if (file != null) file.update(key, lastModified, content);
    }
    catch(Exception e) {
      String message = e.getMessage();
      logger.log(1, 25014, message);
      throw new CacheException(message, e);
    }

    // Mark end of update
    if (SystemLogger.isEnabled(96))
      logger.log(64, 20504, key);

  }

  /**
   * Update a cache entry with a hashtable of param name and 
   * new content data of the cache entries.
   *
   * @param   key the key of the cache entry
   * @param   params hashtable of param and content data to update the cache entry
   * @exception CacheStateException cache manager not avaiable
   * @exception CacheException cache manager internal error
   */
  public void update(String key, Hashtable params)
    throws CacheStateException, CacheException {

    if (SystemLogger.isEnabled(96))
      logger.log(32, 20505, key);

    if (!opened) {
      String message = "CacheManager is not open for fileCachePath="+ fileCachePath;
      logger.log(1, 25014, message); 
      throw new CacheStateException(message);
    }

    try
    {
      if (memory != null) memory.update(key, params);

      if (file != null) file.update(key, params);
    }
    catch(Exception e) {
      String message = e.getMessage();
      logger.log(1, 25014, message);
      throw new CacheException(message, e);
    }

    // Mark end of update
    if (SystemLogger.isEnabled(96))
      logger.log(64, 20505, key);

  }

  /**
   * Returns true if the CacheManager is opened.
   *
   * @return  a boolean flag
   */
  public boolean isOpen() {
    return(opened);
  }

  /**
   * Open the cache manager.
   *
   * @exception CacheStateException cache manager not avaiable
   * @exception CacheException cache manager internal error
   */
  public final void open()
    throws CacheStateException, CacheException {

    // Mark start of open
    if (SystemLogger.isEnabled(96))
      logger.log(32, 20506, "fileCachePath="+ fileCachePath +
        ", fileCacheSize=" + fileCacheSize + ", memCacheSize=" + memCacheSize +
        ", maxFileEntryLength=" + maxFileEntryLength + ", threshold=" + threshold);

    if (opened) {
      String message = "CacheManager already opened for fileCachePath="+ fileCachePath;
      logger.log(1, 25008, message); 
      throw new CacheStateException(message);
    }

    try
    {
      //synchronize opening and closing
      synchronized(this)
      {
        if (fileCacheSize > 0) {
          file = new FileCache(fileCachePath, fileCacheSize, threshold, maxFileEntryLength);
          file.open();
        }
        if (memCacheSize > 0) {
          memory = new MemoryCache(memCacheSize);
          memory.open();
        }

        opened = true;
      }
    }
    catch(Exception e) {
      String message = e.getMessage();
      logger.log(1, 25005, message); 
      throw new CacheException(message, e);
    }

    // Mark end of open
    if (SystemLogger.isEnabled(96))
      logger.log(64, 20506);
  }

  /**
   * Close the cache manager.
   *
   * @exception CacheException cache manager internal error
   */
  public final void close()
    throws CacheException {

    // Mark start of close
    if (SystemLogger.isEnabled(96))
      logger.log(32, 20507);

    if (opened) {
      try
      {
        //synchronize opening and closing
        synchronized(this)
        {
          opened = false;
          if (file != null) file.close();
          if (memory != null) memory.close();
        }
      }
      catch(Exception e) {
        String message = e.getMessage();
        logger.log(1, 25006, message); 
        throw new CacheException(message, e);
      }
    }

    // Mark end of close
    if (SystemLogger.isEnabled(96))
      logger.log(64, 20507);
  }

  //------------------------------------------------------
  //  Config parms methods                                
  //------------------------------------------------------

  /**
   * Sets the fileCachePath.
   * @param   fileCachePath the new fileCachePath
   * @exception CacheStateException if CacheManager already opened
   */
  public void setFileCachePath(String fileCachePath)
    throws CacheStateException
  {
    // Can't set (change) fileCachePath if already opened
    if (opened) {
      String message = "CacheManager already opened for fileCachePath="+ this.fileCachePath;
      logger.log(1, 25013, message); 
      throw new CacheStateException(message);
    }

    this.fileCachePath = fileCachePath;
  }

  /**
   * Sets the fileCacheSize in Kbytes.
   * @param   fileCacheSize the new fileCacheSize
   * @exception CacheStateException if CacheManager already opened
   */
  public void setFileCacheSize(int fileCacheSize)
    throws CacheStateException
  {
    // Can't set (change) fileCacheSize if already opened
    if (opened) {
      String message = "CacheManager already opened for fileCachePath="+ fileCachePath;
      logger.log(1, 25009, message); 
      throw new CacheStateException(message);
    }

    this.fileCacheSize = fileCacheSize * 1024;
  }

  /**
   * Sets the memCacheSize in Kbytes.
   * @param   memCacheSize the new memCacheSize
   * @exception CacheStateException if CacheManager already opened
   */
  public void setMemoryCacheSize(int memCacheSize)
    throws CacheStateException
  {
    // Can't set (change) memCacheSize if already opened
    if (opened) {
      String message = "CacheManager already opened for fileCachePath="+ fileCachePath;
      logger.log(1, 25010, message); 
      throw new CacheStateException(message);
    }

    this.memCacheSize = memCacheSize * 1024;
  }

  /**
   * Sets the maxFileEntryLength.
   * @param   maxFileEntryLength the new maxFileEntryLength
   * @exception CacheStateException if CacheManager already opened
   */
  public void setMaxFileEntryLength(int maxFileEntryLength)
    throws CacheStateException
  {
    // Can't set (change) maxFileEntryLength if already opened
    if (opened) {
      String message = "CacheManager already opened for fileCachePath="+ fileCachePath;
      logger.log(1, 25011, message); 
      throw new CacheStateException(message);
    }

    this.maxFileEntryLength = maxFileEntryLength;
  }

  /**
   * Sets the threshold.
   * @param   threshold the new threshold
   * @exception CacheStateException if CacheManager already opened
   */
  public void setThreshold(int threshold)
    throws CacheStateException
  {
    // Can't set (change) threshold if already opened
    if (opened) {
      String message = "CacheManager already opened for fileCachePath="+ fileCachePath;
      logger.log(1, 25012, message); 
      throw new CacheStateException(message);
    }

    this.threshold = threshold;
  }

  /**
   * Returns the fileCacheSize being used.
   * @return the fileCacheSize value
   */
  public long getFileCacheSize()
  {
    return fileCacheSize;  //-- Either set or the default value
  }

  /**
   * Returns the memCacheSize being used.
   * @return the memCacheSize value
   */
  public long getMemoryCacheSize()
  {
    return memCacheSize;  //-- Either set or the default value
  }

  /**
   * Returns the maxFileEntryLength being used.
   * @return the maxFileEntryLength value
   */
  public int getMaxFileEntryLength()
  {
    return maxFileEntryLength;  //-- Either set or the default value
  }

  /**
   * Returns the threshold being used.
   * @return the threshold value
   */
  public int getThreshold()
  {
    return threshold;  //-- Either set or the default value
  }

  /**
   * Closes the cache manager when it is garbage collected.
   */
  protected void finalize()
    throws Throwable
  {
    if (SystemLogger.isEnabled(96))
      logger.log(32, 20508, String.valueOf(hashCode()));

    try
    {
      close();
    }
    catch(Exception e)
    {
      logger.log(2, e.getMessage(), e);
    }

    super.finalize();

    if (SystemLogger.isEnabled(96))
      logger.log(64, 20508, String.valueOf(hashCode()));
  }

}

// End of CacheManager.java
