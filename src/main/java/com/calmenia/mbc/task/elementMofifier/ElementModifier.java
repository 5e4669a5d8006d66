/*
 * Keeps one shared ElementModifierTask and lets callers start, force-restart, cancel or query it,
 * so at most one element modification runs through this holder at a time. startTask replaces the
 * stored task only when there is none or the current one reports PENDING or FINISHED. forceRefresh
 * with true cancels a task still in progress and starts a new one in every case. Each new task
 * gets its observer after it is stored and before execute is called. Status queries and observer
 * changes are forwarded to whichever task is stored at the time.
 */
package com.calmenia.mbc.task.elementMofifier;

import android.content.Context;

public class ElementModifier {
	
	/**
	 * The task this holder drives; null until the first start, then replaced on each accepted
	 * start or forced refresh.
	 */
	private ElementModifierTask elementModifierTask;
	
	/**
	 * Created on the first getInstance call, with no locking around the null check.
	 */
	private static ElementModifier instance;
	
	public static ElementModifier getInstance() {
		if (instance == null) {
			instance = new ElementModifier();
		}
		return instance;
	}

	private ElementModifier() {
		
	}
	
	/**
	 * While the stored task has any status other than PENDING or FINISHED, this call does nothing:
	 * the new arguments and the observer are dropped, and the old task keeps its own observer.
	 */
	public void startTask(Context context, ElementModifierObservable observer, String sObjectReference, String sSublevelReference, String sCatalogReference, String sLevelReference, String sObjectIndex, String sObjectReferenceUserCatalog, String sUserCatalogReference, int iObjectIndexUserCatalog, String sFilePict1, String sFilePict2, String sFilePict3, String sFilePict4, String sFilePict5, String sImageHauteur, String sImageLargeur, String sStatusPict2, String sStatusPict3, String sStatusPict4, String sStatusPict5, String sStatus, String sFilterImg, String sFilterList) {
		if (elementModifierTask == null || 
				elementModifierTask.getElementModifyStatus() == ElementModifyStatus.FINISHED || 
				elementModifierTask.getElementModifyStatus() == ElementModifyStatus.PENDING) { 
				elementModifierTask = new ElementModifierTask(context, sObjectReference, sSublevelReference, sCatalogReference, sLevelReference, sObjectIndex, sObjectReferenceUserCatalog, sUserCatalogReference, iObjectIndexUserCatalog, sFilePict1, sFilePict2, sFilePict3, sFilePict4, sFilePict5, sImageHauteur, sImageLargeur, sStatusPict2, sStatusPict3, sStatusPict4, sStatusPict5, sStatus, sFilterImg, sFilterList);
				// setObserver writes to elementModifierTask, so it has to run after the new task
				// is stored or it would reach the old one.
				setObserver(observer);			
				elementModifierTask.execute();
		}
	}
	
	public void cancelTask() {
		elementModifierTask.cancel(true);
	}
	
	/**
	 * With forceRefresh true and an existing task, the new arguments win: a task still in progress
	 * is cancelled with interruption and a fresh one is started. In every other case this is a
	 * plain startTask, which ignores the call while a task runs.
	 */
	public void forceRefresh(boolean forceRefresh, ElementModifierObservable observer, Context context, String sObjectReference, String sSublevelReference, String sCatalogReference, String sLevelReference, String sObjectIndex, String sObjectReferenceUserCatalog, String sUserCatalogReference, int iObjectIndexUserCatalog, String sFilePict1, String sFilePict2, String sFilePict3, String sFilePict4, String sFilePict5, String sImageHauteur, String sImageLargeur, String sStatusPict2, String sStatusPict3, String sStatusPict4, String sStatusPict5, String sStatus, String sFilterImg, String sFilterList) {
		if (forceRefresh && elementModifierTask != null) {
			if (elementModifierTask.getElementModifyStatus() != ElementModifyStatus.FINISHED && 
					elementModifierTask.getElementModifyStatus() != ElementModifyStatus.PENDING) {
				elementModifierTask.cancel(true);
			}
			elementModifierTask = new ElementModifierTask(context, sObjectReference, sSublevelReference, sCatalogReference, sLevelReference, sObjectIndex, sObjectReferenceUserCatalog, sUserCatalogReference, iObjectIndexUserCatalog, sFilePict1, sFilePict2, sFilePict3, sFilePict4, sFilePict5, sImageHauteur, sImageLargeur, sStatusPict2, sStatusPict3, sStatusPict4, sStatusPict5, sStatus, sFilterImg, sFilterList);
			setObserver(observer);			
			elementModifierTask.execute();
		} else {
			startTask(context, observer, sObjectReference, sSublevelReference, sCatalogReference, sLevelReference, sObjectIndex, sObjectReferenceUserCatalog, sUserCatalogReference, iObjectIndexUserCatalog, sFilePict1, sFilePict2, sFilePict3, sFilePict4, sFilePict5, sImageHauteur, sImageLargeur, sStatusPict2, sStatusPict3, sStatusPict4, sStatusPict5, sStatus, sFilterImg, sFilterList);
		}
	}
	
	/**
	 * Needs a task to have been started first, since it writes straight to the stored task.
	 */
	public void setObserver(ElementModifierObservable observer) {
		elementModifierTask.setElementModifierObservable(observer);
	}
	
	/**
	 * Passes null to the stored task so the caller's observer is detached; the task itself is not
	 * cancelled.
	 */
	public void clearObserver() {
		elementModifierTask.setElementModifierObservable(null);
	}
	
	/**
	 * A null task counts as not in progress; with this enum only REMOVING returns true.
	 */
	public boolean isModificationInProgress() {
		boolean isModificationInProgress = false;
		if (elementModifierTask != null && 
			elementModifierTask.getElementModifyStatus() != ElementModifyStatus.FINISHED &&
			elementModifierTask.getElementModifyStatus() != ElementModifyStatus.PENDING) {
			isModificationInProgress = true;
		}
		return isModificationInProgress;
	}
	
	public enum ElementModifyStatus {
        PENDING, 
        REMOVING, 
        FINISHED
    }
	
	public interface ElementModifierObservable {
	    void onElementModifyStarted();
	    void onElementModifyDone(boolean bIsSuccessful);
	    void onElementModifyFailed();
	    void onProgress(ElementModifyStatus elementModifyStatus);
	}

	/**
	 * Forwards to the stored task, so a task must have been started before this is called.
	 */
	public ElementModifyStatus getElementModifyStatus() {
		return elementModifierTask.getElementModifyStatus();
	}
}
