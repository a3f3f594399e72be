/*
 * Tallies how many entries one sync run added, modified and deleted. Sync jobs raise the counts,
 * in parallel where several jobs share one counter, and the notifier reads them when the run ends.
 */
package de.garroria.sync;

public class ModificationCounter {
  
  private int mDeleted;
  private int mModified;
  private int mAdded;
  
  public ModificationCounter() {
    setDeleted(0);
    setAdded(0);
    setModified(0);
  }
  
  /**
   * Synchronized so that read-add-write steps from parallel jobs do not lose counts; a negative
   * argument lowers the total.
   */
  public synchronized void raiseAdded(int aCount) {
    setAdded(getAdded() + aCount);
  }
  
  public synchronized void raiseModified(int aCount) {
    setModified(getModified() + aCount);
  }
  
  public synchronized void raiseDeleted(int aCount) {
    setDeleted(getDeleted() + aCount);
  }
  
  /**
   * True as soon as any one of the three counts is non-zero, so counts that cancel out across
   * raises still report no changes.
   */
  public boolean hasChanges() {
    if(getAdded() == 0 && getDeleted() == 0 && getModified() == 0) {
      return false;
    } else {
      return true;
    }
  }
  
  private void setDeleted(int mDeleted) {
    this.mDeleted = mDeleted;
  }
  public int getDeleted() {
    return mDeleted;
  }

  private void setModified(int mModified) {
    this.mModified = mModified;
  }
  public int getModified() {
    return mModified;
  }

  private void setAdded(int mAdded) {
    this.mAdded = mAdded;
  }
  public int getAdded() {
    return mAdded;
  }
}
