package com.zaldetra.ctm.cmsap.util;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * An exclusive lock on a file, held for the life of the process, so that a second instance (and
 * SAPtrackstatus, which probes it with tryLock) sees that the application is active.
 */
public class LockFile
{
	private final String _path;
	// static: the lock stays reachable, and so held, for the life of the process
	private static FileLock _lock;

	public LockFile(String path)
	{
		_path = path;
	}

	/**
	 * True when another process holds the lock; otherwise this process takes it and keeps it.
	 */
	public boolean isAppActive()
	{
		try
		{
			_lock = new RandomAccessFile(_path, "rw").getChannel().tryLock();
			return _lock == null;
		} catch (Exception e)
		{
			Tracer.error("Can't lock " + _path + ": " + e.getMessage());
			return true;
		}
	}
}
