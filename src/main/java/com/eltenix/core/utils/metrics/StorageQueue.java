/*
 * Holds an ordered list of MetricsStorage objects together with a network state and user ids. The
 * list must be set through setStorages before polling, merging or propagating, because those
 * methods read it directly.
 */
package com.eltenix.core.utils.metrics;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;

import java.util.ArrayList;

public class StorageQueue {

	private NetworkStorage state;
	private ArrayList<MetricsStorage> storages;
	private String userId;
	private String prevUserId;
	
	public String getUserId() {
		return this.userId;
	}
	
	public void setState(NetworkStorage state) {
		this.state = state;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setStorages(ArrayList<MetricsStorage> storages) {
		this.storages = storages;
	}
	
	public String getPrevUserId() {
		return this.prevUserId;
	}
	
	public void setPrevUserId(String prevUserId) {
		this.prevUserId = prevUserId;
	}
	
	public NetworkStorage getState() {
		return this.state;
	}
	
	public ArrayList<MetricsStorage> getStorages() {
		return this.storages;
	}
	
	/**
	 * Removes and returns the head of the list, or returns null when the list is empty.
	 */
	public MetricsStorage pollStorage() {
		MetricsStorage first = null;
		if (storages.size() > 0) {
			first = storages.get(0);
			storages.remove(first);
		}
		
		return first;
	}
	
	public void mergeStorages() {
		if (storages.size() > 1) {
			// The first storage absorbs the people data of every later one; later storages left
			// empty by that are dropped, while non-empty ones stay in their order.
			MetricsStorage result = storages.get(0);
			ArrayList<MetricsStorage> emptyStorages = new ArrayList<MetricsStorage>();
			for (int i = 1; i < storages.size(); i++) {
				MetricsStorage item = storages.get(i);
				result.absorbPeopleData(item);
				if (item.size() == 0) {
					emptyStorages.add(item);
				}
			}
			storages.removeAll(emptyStorages);
		}
	}
	
	public void propagateUserIds() {
		if (storages.size() > 1) {
			// With two or more storages, the last storage's user id and previous user id are
			// copied onto every earlier one.
			MetricsStorage last = storages.get(storages.size() - 1);
			for (int i = 0; i < storages.size() - 1; i ++) {
				MetricsStorage item = storages.get(i);
				item.setUserId(last.getUserId());
				item.setPrevUserId(last.getPrevUserId());
			}
		}
	}

}
