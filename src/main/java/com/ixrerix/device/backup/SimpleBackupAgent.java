package com.ixrerix.device.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Simple Backup Agent for Backup purpose. To be included in the AndroidManifest.xml of the application.
 */
public class SimpleBackupAgent extends BackupAgentHelper{

	public static final String PREFS_BACKUP_KEY = "user_prefs";
	public static final String PREFS = "user_preferences";
	@Override
	public void onCreate() {
		// Backs up the shared preferences file named by PREFS, stored under the key
		// PREFS_BACKUP_KEY in the backup data.
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
