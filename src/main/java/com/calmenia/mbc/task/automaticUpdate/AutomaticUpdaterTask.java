/*
 * Runs one collection update for a single sublevel off the UI thread and reports the outcome to an
 * optional observer. doInBackground first checks the references. For the to-buy view it calls
 * changeCollection with amount 1 and the requested type for each object whose four counters come
 * out empty. For the to-sell view it keeps one copy per object and moves the surplus between
 * paired collection types. The status moves from PENDING to UPDATING when work begins and to
 * FINISHED in onPostExecute or onCancelled, and AutomaticUpdater reads it to decide whether the
 * task may be replaced.
 */
package com.calmenia.mbc.task.automaticUpdate;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

public class AutomaticUpdaterTask extends AsyncTask<Void, Integer, Boolean> {

  /**
   * Fixed at construction; doInBackground returns false if either reference is null or if any of
   * the four is empty.
   */
  private String sCatalogRef, sSublevelRef, sListToUpdate, sTypeToUse;
  /**
   * Holds the application context rather than the context passed in, and is used only to read a
   * string resource.
   */
  private Context mAppContext;
  private AutomaticUpdater.AutomaticUpdaterObservable automaticUpdaterObserver;
  /**
   * Starts as PENDING, which AutomaticUpdater treats as replaceable until doInBackground sets
   * UPDATING.
   */
  private AutomaticUpdater.AutomaticUpdateStatus automaticUpdateStatus = AutomaticUpdater.AutomaticUpdateStatus.PENDING;

  public AutomaticUpdaterTask(Context appContext, String pCatalogRef, String pSublevelRef, String pListToUpdate, String pTypeToUse) {
    this.mAppContext = appContext.getApplicationContext();
    this.sCatalogRef = pCatalogRef;
    this.sSublevelRef = pSublevelRef;
    this.sListToUpdate = pListToUpdate;
    this.sTypeToUse = pTypeToUse;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    publishProgress(1);
    // Set on the worker thread, so a task that has been executed but has not yet reached this line
    // still reads PENDING, and startTask may cancel and replace it.
    automaticUpdateStatus = AutomaticUpdater.AutomaticUpdateStatus.UPDATING;

    // A false return still goes through onPostExecute, so the status becomes FINISHED and the
    // observer gets onAutomaticUpdateDone(false).
    if (sCatalogRef == null || sSublevelRef == null
            || sCatalogRef.equals("") || sSublevelRef.equals("")
            || sListToUpdate.equals("") || sTypeToUse.equals("")) {
      return false;
    }

    //If the currentView is To Buy we check if sublevel is empty and copy Album in collection
    if (sListToUpdate.equals(MbcApplication.ViewMode.TO_BUY.toString())) {

      ArrayList<ObjectBean> sublevelObjects = ObjectBean.fetchFromSublevelReference(sSublevelRef);
      // Parsed once for all objects; a non-numeric value throws NumberFormatException here, before
      // the loop starts.
      int typeToUse = Integer.parseInt(sTypeToUse);
      for (ObjectBean oObjectBeanToCheck : sublevelObjects) {
        boolean bFound = false;
        if (oObjectBeanToCheck.collection != null) {
          oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -1000, 8);
          oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -1000, 9);
          oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -1000, 10);
          oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -1000, 11);

          // bFound reads the four counters after the four calls above, and any positive sum leaves
          // the object as it is. Example: counters 0, 0, 0 and 0 give false, so the call below
          // runs with amount 1 and typeToUse.
          bFound = (oObjectBeanToCheck.collection.collection_nb_t1 + oObjectBeanToCheck.collection.collection_nb_t2 + oObjectBeanToCheck.collection.collection_nb_t3 + oObjectBeanToCheck.collection.collection_nb_t4 > 0);
        }

        // An object with a null collection gets no calls at all, because both blocks require a
        // collection.
        if (!bFound && oObjectBeanToCheck.collection != null) {
          oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, 1, typeToUse);
        }
      }
    }

    //If the currentView is To Sell we keep one copy per Album and move the extra copies
    if (sListToUpdate.equals(MbcApplication.ViewMode.TO_SOLD.toString())) {
      ArrayList<ObjectBean> sublevelObjects = ObjectBean.fetchFromSublevelReference(sSublevelRef);
      for (ObjectBean oObjectBeanToCheck : sublevelObjects) {
        if (oObjectBeanToCheck.collection == null) {
          continue;
        }
        // Snapshots taken before any move, so every check below uses these starting values, not
        // counters read again after changeCollection.
        int nb_t1 = oObjectBeanToCheck.collection.collection_nb_t1;
        int nb_t2 = oObjectBeanToCheck.collection.collection_nb_t2;
        int nb_t3 = oObjectBeanToCheck.collection.collection_nb_t3;
        int nb_t4 = oObjectBeanToCheck.collection.collection_nb_t4;
        // With the resource string equal to "NO", the copy kept is in the lowest nonzero counter,
        // checking t1 first; with any other value it is in the highest, checking t4 first. Counter
        // tN is moved with type 3+N as the source (negative amount) and type 11+N as the target
        // (positive amount).
        if (mAppContext.getString(R.string.reverse_sort_order_for_update_tobuy_tosell).equals("NO")) {
          // Example: t1=0, t2=2, t3=1, t4=3. This step moves all 3 of t4. The next step moves the
          // single t3 because t2 is positive. The t2 step finds t1 at zero and t2 above one, so it
          // moves 1. The t1 step does nothing, which leaves one copy in t2.
          if (nb_t1 + nb_t2 + nb_t3 > 0) {
            if (nb_t4 > 0) {
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t4, 7);
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t4, 15);
              nb_t4 = 0;
            }
          } else if (nb_t1 + nb_t2 + nb_t3 == 0 && nb_t4 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t4 + 1, 7);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t4 - 1, 15);
          }
          if (nb_t1 + nb_t2 > 0) {
            if (nb_t3 > 0) {
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t3, 6);
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t3, 14);
              nb_t3 = 0;
            }
          } else if (nb_t1 + nb_t2 == 0 && nb_t3 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t3 + 1, 6);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t3 - 1, 14);
          }

          if (nb_t1 > 0) {
            if (nb_t2 > 0) {
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t2, 5);
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t2, 13);
              nb_t2 = 0;
            }
          } else if (nb_t1 == 0 && nb_t2 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t2 + 1, 5);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t2 - 1, 13);
          }

          // t1 has no lower counter, so in this branch it keeps exactly one and moves any extra.
          if (nb_t1 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t1 + 1, 4);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t1 - 1, 12);
          }
        } else {
          if (nb_t2 + nb_t3 + nb_t4 > 0) {
            if (nb_t1 > 0) {
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t1, 4);
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t1, 12);
              nb_t1 = 0;
            }
          } else if (nb_t2 + nb_t3 + nb_t4 == 0 && nb_t1 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t1 + 1, 4);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t1 - 1, 12);
          }

          if (nb_t3 + nb_t4 > 0) {
            if (nb_t2 > 0) {
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t2, 5);
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t2, 13);
              nb_t2 = 0;
            }
          } else if (nb_t3 + nb_t4 == 0 && nb_t2 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t2 + 1, 5);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t2 - 1, 13);
          }

          if (nb_t4 > 0) {
            if (nb_t3 > 0) {
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t3, 6);
              oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t3, 14);
              nb_t3 = 0;
            }
          } else if (nb_t4 == 0 && nb_t3 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t3 + 1, 6);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t3 - 1, 14);
          }

          if (nb_t4 > 1) {
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, -nb_t4 + 1, 7);
            oObjectBeanToCheck.collection.changeCollection(oObjectBeanToCheck.reference, oObjectBeanToCheck.sublevelReference, oObjectBeanToCheck.catalogReference, nb_t4 - 1, 15);
          }
        }
      }
    }

    // Also reached when the view mode matches neither block, in which case nothing is changed.
    return true;
  }

  @Override
  protected void onCancelled() {
    // AsyncTask calls this instead of onPostExecute after cancel. The status becomes FINISHED so
    // AutomaticUpdater may start a new task, and an observer that is still attached is told the
    // update did not succeed.
    super.onCancelled();
    automaticUpdateStatus = AutomaticUpdater.AutomaticUpdateStatus.FINISHED;
    if (automaticUpdaterObserver != null) {
      automaticUpdaterObserver.onAutomaticUpdateDone(false);
    }
  }

  @Override
  protected void onPreExecute() {
    // Runs on the UI thread before doInBackground; AutomaticUpdater attaches the observer before
    // execute so this call can reach it.
    if (automaticUpdaterObserver != null) {
      automaticUpdaterObserver.onAutomaticUpdateStarted();
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    automaticUpdateStatus = AutomaticUpdater.AutomaticUpdateStatus.FINISHED;
    // This doInBackground never returns null, so in practice only a missing observer skips the
    // callback.
    if (automaticUpdaterObserver != null && result != null) {
      automaticUpdaterObserver.onAutomaticUpdateDone(result);
    }
  }

  AutomaticUpdater.AutomaticUpdateStatus getAutomaticUpdateStatus() {
    return automaticUpdateStatus;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Values published from doInBackground arrive here on the UI thread and are only passed to the
    // base class.
    super.onProgressUpdate(values);
  }

  /**
   * Lets AutomaticUpdater set any status, including CANCELING, which this class never sets itself.
   */
  void setAutomaticUpdateStatus(AutomaticUpdater.AutomaticUpdateStatus status) {
    automaticUpdateStatus = status;
  }

  /**
   * Passing null detaches the observer, so the callbacks that follow are skipped.
   */
  public void setAutomaticUpdaterObservable(AutomaticUpdater.AutomaticUpdaterObservable automaticUpdaterObserver) {
    this.automaticUpdaterObserver = automaticUpdaterObserver;
  }
}
