/*
 * Holds the flat list of loaded entries and answers tree questions about it. Adding, removing,
 * emptiness checks and replacing the list all go through one reentrant lock. Parent-child
 * structure comes only from each entry's upper-entry link. The root is the entry with no upper
 * entry, and children are found by scanning.
 */
package de.garroria.remoteFs;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteFs {
	private ArrayList<RemoteFsEntry> mEntries;
	private ReentrantLock mEntriesLock;
	
	public RemoteFs() {
		// The lock must exist before setEntries runs, because setEntries locks it.
		setEntriesLock(new ReentrantLock());
		setEntries(new ArrayList<RemoteFsEntry>());
	}
	
	/**
	 * Linear scan that returns entries whose upper entry's hash is == to aEntry's hash. If none
	 * match, the list comes back empty.
	 */
	public ArrayList<RemoteFsEntry> getSubEntries(RemoteFsEntry aEntry) {
		ArrayList<RemoteFsEntry> tmpArr = new ArrayList<RemoteFsEntry>();
		
		for(RemoteFsEntry entry : getEntries()) {
			if((entry.getUpperEntry() != null) && 
					(entry.getUpperEntry().getHash() == aEntry.getHash())) {
				tmpArr.add(entry);
			}
		}
		
		return tmpArr;
	}
	
	/**
	 * Returns the first entry in list order that has no upper entry, or null when the list is
	 * empty or every entry has one.
	 */
	public RemoteFsEntry getRootEntry() {
		for(RemoteFsEntry entry : getEntries()) {
			if(entry.getUpperEntry() == null) {
				return entry;
			}
		}
		
		return null;
	}
	
	public void removeEntry(RemoteFsEntry aEntry) {
		try {
			getEntriesLock().lock();
			getEntries().remove(aEntry);
		} finally {
			getEntriesLock().unlock();
		}
	}
	
	public boolean isEmpty() {
		try {
			getEntriesLock().lock();
			if(getEntries().size() == 0) return true;
			else return false;
		} finally {
			getEntriesLock().unlock();						
		}
	}
	
	public void addEntry(RemoteFsEntry aEntry) {
		try {
			getEntriesLock().lock();
			getEntries().add(aEntry);
		} finally {
			getEntriesLock().unlock();						
		}
	}

	public void setEntries(ArrayList<RemoteFsEntry> mEntries) {
		try {
			getEntriesLock().lock();
			this.mEntries = mEntries;
		} finally {
			getEntriesLock().unlock();						
		}
	}

	public ArrayList<RemoteFsEntry> getEntries() {
		return mEntries;
	}
	
	public void setEntriesLock(ReentrantLock aLock) {
		mEntriesLock = aLock;
	}
	
	public ReentrantLock getEntriesLock() {
		return mEntriesLock;
	}
}
