/*
 * Stores, for each synced path, the time of its last sync in an SqlJet table keyed by path, in
 * cache.db under .garroria in the home folder. The constructor makes the table on first use. Every
 * call wraps its work in a transaction that is committed in a finally block, so no transaction
 * stays open after an exception. The public methods are synchronized because they all share one
 * database handle.
 */
package de.garroria.localFileSystem;

import java.io.File;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.schema.SqlJetConflictAction;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * Keeps the time of the last synchronisation of each synced path (in milliseconds) in a
 * database beside the config, in the folder .garroria of the user's home.
 */
public class FileUpdateCacher
{
	private static final String cTABLE = "updates";
	
	private SqlJetDb mDb;
	
	public FileUpdateCacher() throws SqlJetException
	{
		File folder = new File(System.getProperty("user.home"), ".garroria");
		folder.mkdirs();
		// The second argument opens the database for writing.
		setDb(SqlJetDb.open(new File(folder, "cache.db"), true));
		getDb().beginTransaction(SqlJetTransactionMode.WRITE);
		try
		{
			if(getDb().getSchema().getTable(cTABLE) == null)
			{
				getDb().createTable("CREATE TABLE " + cTABLE + " (path TEXT NOT NULL PRIMARY KEY, time INTEGER NOT NULL)");
			}
		}
		finally
		{
			getDb().commit();
		}
	}
	
	public synchronized void setLastUpdate(String aPath, long aTime) throws SqlJetException
	{
		getDb().beginTransaction(SqlJetTransactionMode.WRITE);
		try
		{
			// path is the primary key, so REPLACE overwrites an earlier row: "/docs/" stored at
			// 9000 and then at 3000 keeps 3000.
			getDb().getTable(cTABLE).insertOr(SqlJetConflictAction.REPLACE, aPath, aTime);
		}
		finally
		{
			getDb().commit();
		}
	}
	
	/**
	 * @return the newest time stored, 0 if there is none
	 */
	public synchronized long getRecentUpdateTime() throws SqlJetException
	{
		long recent = 0;
		getDb().beginTransaction(SqlJetTransactionMode.READ_ONLY);
		try
		{
			ISqlJetCursor cursor = getDb().getTable(cTABLE).open();
			try
			{
				while(!cursor.eof())
				{
					// A full scan keeping the largest time of all paths; an empty table leaves 0.
					recent = Math.max(recent, cursor.getInteger("time"));
					cursor.next();
				}
			}
			finally
			{
				cursor.close();
			}
		}
		finally
		{
			getDb().commit();
		}
		return recent;
	}
	
	public synchronized void clearCache() throws SqlJetException
	{
		getDb().beginTransaction(SqlJetTransactionMode.WRITE);
		try
		{
			getDb().getTable(cTABLE).clear();
		}
		finally
		{
			getDb().commit();
		}
	}
	
	private void setDb(SqlJetDb aDb)
	{
		this.mDb = aDb;
	}
	
	private SqlJetDb getDb()
	{
		return this.mDb;
	}
}
