/*
 * Turns the server's listing string into entries and then links each entry to its parent entry.
 */
package de.garroria.remoteFs;

import de.garroria.logging.Logger;

import java.util.ArrayList;
import java.util.ListIterator;

public class RemoteFsStringParser {
	public static ArrayList<RemoteFsEntry> parseString(String aStr) {
		ArrayList<RemoteFsEntry> tmpArr = new ArrayList<RemoteFsEntry>();
		
		// Without this early return, split would yield one empty record and parseInt would throw.
		if(aStr.isEmpty()) return tmpArr;
		
		// Records are split on one control character and fields within a record on another. The
		// fields are, in order: id, type, parent id, path, name, change time, hash.
		String[] entries = aStr.split("\u001E");

		for(String entry : entries) {			
			String[] parts = entry.split("\u001F");
			tmpArr.add(new RemoteFsEntry(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 
					Integer.parseInt(parts[2]), parts[3], parts[4], Long.parseLong(parts[5]), 
					parts[6]));
			Logger.getInstance().add(tmpArr.get(tmpArr.size() - 1).toString());
		}
		
		// Search for corresponding upper folders
		for(ListIterator<RemoteFsEntry> li = tmpArr.listIterator(); li.hasNext();) {
			RemoteFsEntry candidate  = li.next();

			for(ListIterator<RemoteFsEntry> liInner = tmpArr.listIterator(); liInner.hasNext();) {
				RemoteFsEntry other  = liInner.next();

				// Links every entry whose parent id equals this candidate's id, e.g. an entry with
				// parent id 5 gets the entry with id 5. Entries with no match keep a null upper
				// entry.
				if(candidate.getId() == other.getUpperFolder()) {
					other.setUpperEntry(candidate);
				}
			}
		}
		
		return tmpArr;
	}		
}
