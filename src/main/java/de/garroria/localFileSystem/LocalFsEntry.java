package de.garroria.localFileSystem;

/**
 * This class represents one Entry in the local filesystem
 * like Files and folders.
 * It contains All Information about one Item.
 *
 */
public class LocalFsEntry
{
	/**
	 * Types are used to identify a (LocalFS)Entries type (file or folder / directory)
	 */
	public static int cTYPE_FILE = 1;
	/**
	 * Type codes 1 and 2; deletions use 0 because the type is unknown.
	 */
	public static int cTYPE_FOLDER = 2;
	
	/**
	 * Action are used to identify the action of a LocalFsEntry
	 */
	public static int cACTION_CREATED = 100;
	/**
	 * Action codes start at 100, so they cannot be confused with type codes.
	 */
	public static int cACTION_DELETED = 101;
	public static int cACTION_MODIFIED = 102;
	/**
	 * No code shown here creates entries with moved or renamed; renames are recorded as modified.
	 */
	public static int cACTION_MOVED = 103;
	public static int cACTION_RENAMED = 104;
	
	/** realtive path including name **/
	private String mPath; 
	/** the name **/
	private String mName;
	/** file / folder **/
	private int mType;
	/** datetime of the last change in unix format**/
	private long mLastChange;
	/** parameter describing the functionality of this entry
	 *  used in the folder monitoring process to describe actions
	 *  like created, deleted, moved / renaemd 
	 *  */
	private int mAction;
	
	/**
	 * Setters are private, so an entry cannot change after construction.
	 */
	public LocalFsEntry(String aPath, String aName, int aType, int aAction, long aLastChange)
	{
		this.setPath(aPath);
		this.setName(aName);
		this.setType(aType);
		// For deleted entries this is 0, because the file no longer exists when it is read.
		this.setLastChange(aLastChange);
		this.setAction(aAction);
	}
	
	@Override
	public String toString()
	{
		return "Entry: "+this.getPath()+" / "+ this.getName() +" Type: "+this.getType() +" Action: "+this.getAction()+" Lastchange: "+this.getLastChange();
	}

	private void setPath(String mPath) 
	{
		this.mPath = mPath;
	}

	public String getPath()
	{
		return mPath;
	}

	private void setType(int mType) 
	{
		this.mType = mType;
	}

	public int getType()
	{
		return mType;
	}

	private void setLastChange(long mLastChange)
	{
		this.mLastChange = mLastChange;
	}

	public long getLastChange()
	{
		return mLastChange;
	}

	private void setName(String mName) 
	{
		this.mName = mName;
	}

	public String getName() 
	{
		return mName;
	}

	private void setAction(int aAction) 
	{
		this.mAction = aAction;
	}

	public int getAction() 
	{
		return mAction;
	}
}
