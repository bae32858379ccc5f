/*
 * Receives connection callbacks for the billing client started by BillingService.TryConnect; the
 * setup result code is read but not acted on, and a disconnect does nothing.
 */
package com.briverio.game;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

//BillingClientStateListener
class BCSListener implements BillingClientStateListener
{
	BCSListener(){}
	@Override
	public void  	onBillingSetupFinished(BillingResult billingResult) 
	{
		billingResult.getResponseCode();
	}
	@Override
	public void  	onBillingServiceDisconnected() 
	{
	}
}
