package com.ixrerix.device.contentprovider;

/**
 * Implemented by a ContentProvider connected to a database so that its database can be closed.
 */
public interface BackupableContentProvider {
	/**
	 * Closes the database the implementing provider is connected to.
	 */
	public void closeDatabase();
}
