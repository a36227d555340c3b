/*
 * Billing event callbacks: item purchased, purchase failed, item downloaded, inventory retrieved.
 */
package com.jalsario.fishes.application;

public interface FishBillingListener {

	public void onItemPurchased();
	public void onItemPurchaseFailed();
	public void onItemDownloaded();
	public void onInventoryRetrieved();
	
}
