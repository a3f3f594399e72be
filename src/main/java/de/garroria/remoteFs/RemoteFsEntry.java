/*
 * One file or folder record from the server: numeric id, type, parent folder id, path, name,
 * change time and hash. At first the parent is known only by id. The linked upper entry is set
 * later by the parser and stays null until then, which RemoteFs treats as the root.
 */
package de.garroria.remoteFs;

public class RemoteFsEntry {
	/**
	 * Values meant for mType; the constructor stores whatever int it receives without checking.
	 */
	public static final int cTYPE_FILE = 1;
	public static final int cTYPE_FOLDER = 2;

	private int mType;
	private int mId;
	/**
	 * Parent folder id as sent by the server; the resolved parent object is held separately in
	 * mUpperEntry.
	 */
	private int mUpperFolder;
	private String mName;
	private String mPath;
	private String mFullPath;
	private long mLastChange;
	private String mHash;
	
	private RemoteFsEntry mUpperEntry;
	private boolean mDeleted;
	
	public RemoteFsEntry(int aId, int aType, int aUpperFolder, String aPath, String aName, long mLastChange, 
			String mHash) {
		setId(aId);
		setType(aType);
		setName(aName);
		setPath(aPath);
		// Plain concatenation with no separator added, e.g. path "/docs/" and name "a.txt" give
		// "/docs/a.txt".
		setFullPath(aPath + aName);
		setLastChange(mLastChange);
		setHash(mHash);
		setUpperFolder(aUpperFolder);
		// Every new entry starts as not deleted.
		setDeleted(false);
	}
	
	@Override
	public String toString() {
		// Prints "root" as the upper name when no upper entry is linked.
		return "ID: " + getId() + " " + getType() + " " +getLastChange() + " " + getFullPath() + 
			" Upper Id:" + getUpperFolder() + " upper name: " + 
				((getUpperEntry() != null) ? getUpperEntry().getName() : "root");
	}
	
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getName() {
		return mName;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public String getPath() {
		return mPath;
	}

	public void setFullPath(String mFullPath) {
		this.mFullPath = mFullPath;
	}

	public String getFullPath() {
		return mFullPath;
	}

	public void setLastChange(long mLastChange) {
		this.mLastChange = mLastChange;
	}

	public long getLastChange() {
		return mLastChange;
	}

	public void setHash(String mHash) {
		this.mHash = mHash;
	}

	public String getHash() {
		return mHash;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getId() {
		return mId;
	}

	public void setUpperEntry(RemoteFsEntry mUpperEntry) {
		this.mUpperEntry = mUpperEntry;
	}

	public RemoteFsEntry getUpperEntry() {
		return mUpperEntry;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getType() {
		return mType;
	}

	public void setUpperFolder(int mUpperFolder) {
		this.mUpperFolder = mUpperFolder;
	}

	public int getUpperFolder() {
		return mUpperFolder;
	}
	
	public void setDeleted(boolean mDeleted) {
		this.mDeleted = mDeleted;
	}

	public boolean isDeleted() {
		return mDeleted;
	}
}
