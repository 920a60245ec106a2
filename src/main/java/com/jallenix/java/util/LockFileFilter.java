package com.jallenix.java.util;

import com.jallenix.java.helper.StringHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FileFilter that accepts a file only if no sibling lock file (its name plus the suffix) exists,
 * with an optional cap. maxCount 0 means no cap. With a cap and throwException set, accept
 * collects files instead of accepting them, and throws once the cap is reached.
 */
public class LockFileFilter implements FileFilter
{
	// Constants --------------------------------------------------------------
	
	public static final String DEFAULT_LOCK = ".lock";
	
	// Logger -----------------------------------------------------------------
	
	private static Logger logger = LoggerFactory.getLogger(LockFileFilter.class);
	
	// Static Methods ---------------------------------------------------------
	
	/**
	 * This method locks the specified file by creating a separate file applying
	 * the given lock suffix to the name of the file.
	 * 
	 * @param	file					The reference to the file
	 * @param	lockSuffix				The lock file suffix
	 */
	public static void lock(File file, String lockSuffix) throws IOException
	{
		// The public static methods validate the suffix. The underscore variants skip that check
		// and rely on the caller.
		_checkLockSuffix(lockSuffix);
		_lock(file, lockSuffix);
	}
	
	/**
	 * This method locks the specified file by creating a separate file applying
	 * the given lock suffix to the name of the file.
	 * 
	 * @param	file					The reference to the file
	 * @param	lockSuffix				The lock file suffix
	 */
	public static void _lock(File file, String lockSuffix) throws IOException
	{
		File lockFile = _getLockFile(file, lockSuffix);
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating lock file '" + lockFile + "'.");
		}
		
		// createNewFile checks and creates in one step, so of two callers locking the same file
		// only one succeeds. The other gets this IOException.
		if (!lockFile.createNewFile())
		{
			throw new IOException("The file '" + file + "' is already locked.");
		}
	}
	
	/**
	 * This method unlocks the specified file by deleting the separate file
	 * built when the file was originally locked with the given lock suffix.
	 * 
	 * @param	file					The reference to the file
	 * @param	lockSuffix				The lock file suffix
	 */
	public static void unlock(File file, String lockSuffix) throws IOException
	{
		_checkLockSuffix(lockSuffix);
		_unlock(file, lockSuffix);
	}
	
	/**
	 * This method unlocks the specified file by deleting the separate file
	 * built when the file was originally locked with the given lock suffix.
	 * 
	 * @param	file					The reference to the file
	 * @param	lockSuffix				The lock file suffix
	 */
	public static void _unlock(File file, String lockSuffix) throws IOException
	{
		File lockFile = _getLockFile(file, lockSuffix);
		
		// Unlocking a file that is not locked is an error, not a no-op.
		if (!lockFile.exists())
		{
			throw new IOException("The file '" + file + "' is not locked.");
		}
	
		if (logger.isDebugEnabled())
		{
			logger.debug("Removing lock file '" + lockFile + "'.");
		}
	
		if (!lockFile.delete())
		{
			throw new IOException(
				"The file '" + lockFile + "' coult not be deleted."
			);
		}
	}

	/**
	 * This method returns true if the specified file is locked.
	 * 
	 * @return	boolean		True if the file is locked, false otherwise
	 */
	public static boolean isLocked(File file, String lockSuffix)
	throws IOException
	{
		_checkLockSuffix(lockSuffix);
		return _isLocked(file, lockSuffix);
	}
	
	/**
	 * This method returns true if the specified file is locked.
	 * 
	 * @return	boolean		True if the file is locked, false otherwise
	 */
	private static boolean _isLocked(File file, String lockSuffix)
	throws IOException
	{
		File lockFile = _getLockFile(file, lockSuffix);
		
		if (lockFile.exists())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * This method checks to make sure the lock suffix property is properly defined.
	 */
	private static void _checkLockSuffix(String lockSuffix)
	throws IOException
	{
		if (StringHelper.isBlank(lockSuffix))
		{
			throw new IOException("The lock suffix must be defined.");
		}
	}
	
	/**
	 * This method builds the lock file to which the specified file is locked.
	 * 
	 * @param	file					The reference to the file
	 * @param	lockSuffix				The lock file suffix
	 */
	private static File _getLockFile(File file, String lockSuffix)
	throws IOException
	{
		String name = file.getName();
		
		// Names already ending with the suffix are refused, so a lock file cannot itself be
		// locked. In accept this makes lock files land in the IOException branch and be rejected.
		if (name.endsWith(lockSuffix))
		{
			throw new IOException(
				"A file can not end with a lock suffix.");
		}
		
		File parentFile = file.getParentFile();
		
		// The lock file goes in the same directory. A bare relative name such as new File("a.csv")
		// has no parent and is refused.
		if (parentFile == null)
		{ 
			throw new IOException(
				"Unable to find the parent file for '" + file + "'.");
		}
		
		// Example: /data/in/a.csv with ".lock" gives /data/in/a.csv.lock.
		return new File(parentFile, name + lockSuffix);
	}
	
	// Fields -----------------------------------------------------------------
	
	/**
	 * This in the file suffix used to lock the file.
	 */
	private String lockSuffix;
	/**
	 * This is the maximum number of file that can be accepted.
	 */
	private int maxCount;
	/**
	 * This flag is true if a file limit exception is thrown.
	 */
	private boolean throwException;
	/**
	 * This is the list of accepted files.
	 */
	private ArrayList<File> fileList;
	/**
	 * This is the current number of accepted files.
	 */
	private int count;
	
	// Constructor ------------------------------------------------------------
	
	/**
	 * Constructor
	 */
	public LockFileFilter()
	{
		// No cap and no exception: every unlocked file is accepted.
		this(0, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param	maxCount		The maximum number of file that can be accepted
	 */
	public LockFileFilter(int maxCount)
	{
		// Supplying a cap this way also turns on throwException, which switches accept into
		// collecting mode.
		this(maxCount, true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param	maxCount		The maximum number of file that can be accepted
	 * @param	throwException	True if a file limit exception is to be thrown
	 */
	public LockFileFilter(int maxCount, boolean throwException)
	{
		this._init(DEFAULT_LOCK, maxCount, throwException);
	}
	
	/**
	 * Constructor
	 */
	public LockFileFilter(String lockSuffix)
	throws IOException
	{
		this(lockSuffix, 0, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param	maxCount		The maximum number of file that can be accepted
	 */
	public LockFileFilter(String lockSuffix, int maxCount)
	throws IOException
	{
		this(lockSuffix, maxCount, true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param	maxCount		The maximum number of file that can be accepted
	 * @param	throwException	True if a file limit exception is to be thrown
	 */
	public LockFileFilter(String lockSuffix, int maxCount, boolean throwException)
	throws IOException
	{
		_checkLockSuffix(lockSuffix);
		this._init(lockSuffix, maxCount, throwException);
	}
	
	// Methods ----------------------------------------------------------------
	
	/**
	 * This method intializes the instance. 
	 * 
	 * @param	lockSuffix			The lock file suffix
	 * @param	maxCount			The maximum number of file that can be accepted
	 * @param	throwException		True if a file limit exception is to be thrown
	 */
	private void _init(
		String lockSuffix, int maxCount, boolean throwException)
	{
		this.lockSuffix = lockSuffix;
		this.maxCount = maxCount;
		this.throwException = throwException;
		// reset must run after the fields are set, since it decides from them whether to create
		// the list.
		this.reset();
	}
	
	/**
	 * This method sets the maximum number of file that can be accepted.
	 * 
	 * @param	maxCount		The maximum number of file that can be accepted
	 */
	public void setMaxCount(int maxCount)
	{
		// Changing the cap or the flag does not rebuild the list. Call reset afterwards, because
		// the collecting branch in accept uses the list reset creates.
		this.maxCount = maxCount;
	}
	
	/**
	 * This method fetches the maximum number of file that can be accepted.
	 * 
	 * @return	int				The maximum number of file that can be accepted
	 */
	public int getMaxCount()
	{
		return this.maxCount;
	}
	
	/**
	 * This method sets the throw a boolean flag to if a file limit exception
	 * is to be thrown.
	 * 
	 * @param	throwException		True if a file limit exception is to be thrown
	 */
	public void setThrowException(boolean throwException)
	{
		this.throwException = throwException;
	}
	
	/**
	 * This method returns true if a file limit exception is thrown.
	 * 
	 * @return	boolean		True if a file limit exception is to be thrown
	 */
	public boolean getThrowException()
	{
		return this.throwException;
	}
	
	/**
	 * This method locks the specified file by creating a separate file applying
	 * the specified lock suffix to the name of the file.
	 * 
	 * @param	file					The reference to the file
	 */
	public void lock(File file)
	throws IOException
	{
		_lock(file, this.lockSuffix);
	}
	
	/**
	 * This method unlocks the specified file by deleting the separate file
	 * built when the file was orginally locked with the specified lock suffix.
	 * 
	 * @param	file					The reference to the file
	 */
	public void unlock(File file)
	throws IOException
	{
		_unlock(file, this.lockSuffix);
	}
	
	/**
	 * This method returns true if the specified file is locked.
	 * 
	 * @param	file					The reference to the file
	 */
	public boolean isLocked(File file)
	throws IOException
	{
		return _isLocked(file, this.lockSuffix);
	}
	
	/**
	 * This method returns the list of accepted file if the maximum number
	 * of files is greater than 0. If no list exists null is returned.
	 * 
	 * @return	File[]		The list of accpeted file
	 */
	public File[] getFiles()
	{
		// Null both when not collecting and when nothing was collected; an empty array is never
		// returned.
		if (this.fileList == null)
		{
			return null;
		}
		
		int s = this.fileList.size();
		
		if (s < 1)
		{
			return null;
		}
		
		return this.fileList.toArray(new File[s]);
		
	}
	
	/**
	 * This method resets the state of the object.
	 */
	public void reset()
	{
		// If the maxCount is greater than 0 create the cache list of the
		// accepted files
		if ((this.maxCount > 0) && this.throwException)
		{
			this.fileList = new ArrayList<File>();
		}
		else
		{
			this.fileList = null;
		}
		
		this.count = 0;
	}
	
	/**
	 * This method determines if a given file is to be accepted or rejected. If
	 * the file is not locked by the designated lock file suffix, it is accepted.
	 * If a limit on accepted file is defined, only that number of file can
	 * be accepted before rejecting any more file. If a lock file exists the
	 * file is rejected.
	 * 
	 * @param file			The file to filter
	 * @return boolean		True if accepted, false if not
	 */
	@Override
	public boolean accept(File file)
	throws LockFileFilterException
	{
		// If the maximum count is greater than 0 and the current count is
		// greater than or equal to the maximum count, return false (Stop)
		if ((this.maxCount > 0) && (this.count >= this.maxCount))
		{
			if (this.throwException)
			{
				// Unchecked, so it can leave FileFilter.accept, which cannot declare checked
				// exceptions. It ends a listFiles call early, and the collected files remain
				// readable through getFiles.
				throw new LockFileFilterException();
			}
			
			return false;
		}
		
		try
		{
			// If the file is locked, return false
			if (isLocked(file))
			{
				return false;
			}
		}
		catch (IOException x)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(x.getMessage());
			}
			
			return false;
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug(
				"The file '" + file + "' is not locked, including."
			);
		}
		
		// If a maximum count is defined, check if caching of the list is
		// requested for later retrieval.  The list is only kept if max
		// count is greater than 0 and trhow excpetion is defined...
		if ((this.maxCount > 0) && this.throwException)
		{
			// Collecting mode returns false, so listFiles itself yields nothing and the result is
			// read from getFiles. Example: maxCount 2 over five unlocked files collects two, and
			// the third call throws.
			this.fileList.add(file);
			this.count++;
			return false;
		}
		
		// Increment the count
		this.count++;
		
		return true;
	}
}
