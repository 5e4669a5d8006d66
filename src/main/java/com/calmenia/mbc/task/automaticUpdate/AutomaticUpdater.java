/*
 * Keeps a single updater for the whole process, which owns at most one AutomaticUpdaterTask and
 * decides when a new task may replace it. startTask and forceRefresh each build a fresh task,
 * attach the caller's observer before execute so onPreExecute can report the start, and then run
 * it. The other methods read or change the current task's status and observer. A task in PENDING
 * or FINISHED can be replaced, while UPDATING or CANCELING counts as in progress.
 */
package com.calmenia.mbc.task.automaticUpdate;

import android.content.Context;

public class AutomaticUpdater {
  private static AutomaticUpdater instance;
  private AutomaticUpdaterTask automaticUpdaterTask;

  private AutomaticUpdater() {

  }

  public static AutomaticUpdater getInstance() {
    if (instance == null) {
      instance = new AutomaticUpdater();
    }
    return instance;
  }

  public void startTask(Context applicationContext, AutomaticUpdaterObservable automaticUpdaterObserver, String sCatalogRef, String sSublevelRef, String sListToUpdate, String sTypeToUse) {
    // Any other status (UPDATING or CANCELING) makes the call do nothing, and the given observer
    // is not attached.
    if (automaticUpdaterTask == null || automaticUpdaterTask.getAutomaticUpdateStatus() == AutomaticUpdateStatus.FINISHED ||
            automaticUpdaterTask.getAutomaticUpdateStatus() == AutomaticUpdateStatus.PENDING) {
      // The observer is cleared before cancelling, so the replaced task's onCancelled reports to
      // no one.
      if (automaticUpdaterTask != null && automaticUpdaterTask.getAutomaticUpdateStatus() == AutomaticUpdateStatus.PENDING) {
        automaticUpdaterTask.setAutomaticUpdaterObservable(null);
        automaticUpdaterTask.cancel(true);
      }
      automaticUpdaterTask = new AutomaticUpdaterTask(applicationContext, sCatalogRef, sSublevelRef, sListToUpdate, sTypeToUse);
      setObserver(automaticUpdaterObserver);
      automaticUpdaterTask.execute();
    }
  }

  /**
   * This method and the accessors below use the current task directly, so startTask or
   * forceRefresh must have run first; until then the field is null.
   */
  public void cancelTask() {
    automaticUpdaterTask.cancel(true);
  }

  /*
  ForceRefresh permet forcer un update si on le souhaite.
  Sinon ca fonctionne comme startTask
   */
  public void forceRefresh(boolean forceUpdate, AutomaticUpdaterObservable automaticUpdaterObserver, Context applicationContext, String sCatalogRef, String sSublevelRef, String sListToUpdate, String sTypeToUse) {
    if (forceUpdate && automaticUpdaterTask != null) {
      // A running task is cancelled with its observer still attached, so its onCancelled calls
      // onAutomaticUpdateDone(false) on that observer.
      if (automaticUpdaterTask.getAutomaticUpdateStatus() != AutomaticUpdateStatus.FINISHED && automaticUpdaterTask.getAutomaticUpdateStatus() != AutomaticUpdateStatus.PENDING) {
        automaticUpdaterTask.cancel(true);
      }
      automaticUpdaterTask = new AutomaticUpdaterTask(applicationContext, sCatalogRef, sSublevelRef, sListToUpdate, sTypeToUse);
      setObserver(automaticUpdaterObserver);
      automaticUpdaterTask.execute();
    } else {
      // With forceUpdate false, or with no task created yet, the rules of startTask decide.
      startTask(applicationContext, automaticUpdaterObserver, sCatalogRef, sSublevelRef, sListToUpdate, sTypeToUse);
    }
  }

  public void setObserver(AutomaticUpdaterObservable automaticUpdaterObserver) {
    automaticUpdaterTask.setAutomaticUpdaterObservable(automaticUpdaterObserver);
  }

  public void clearObserver() {
    automaticUpdaterTask.setAutomaticUpdaterObservable(null);
  }

  public void setAutomaticUpdateStatus(AutomaticUpdateStatus updateStatus) {
    automaticUpdaterTask.setAutomaticUpdateStatus(updateStatus);
  }

  public boolean isUpdateInProgress() {
    return automaticUpdaterTask != null && automaticUpdaterTask.getAutomaticUpdateStatus() != AutomaticUpdateStatus.FINISHED && automaticUpdaterTask.getAutomaticUpdateStatus() != AutomaticUpdateStatus.PENDING;
  }

  public AutomaticUpdateStatus getAutomaticUpdateStatus() {
    return automaticUpdaterTask.getAutomaticUpdateStatus();
  }

  public interface AutomaticUpdaterObservable {
    void onAutomaticUpdateDone(boolean automaticUpdateResult);

    void onAutomaticUpdateStarted();

    void onProgress(AutomaticUpdateStatus progressResult);

    void onAutomaticUpdateFailed();
  }

  public enum AutomaticUpdateStatus {
    PENDING,
    UPDATING,
    CANCELING,
    FINISHED,
  }
}
