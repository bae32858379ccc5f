/*
 * Drives in-app purchases through the Play Billing client and reports every outcome to native code
 * via Utils.PurchaseResponse. A purchase starts in ExecPurchase, which looks up the SKU details
 * asynchronously; startFlow then launches the billing UI, and the result arrives in
 * PurchaseListener.onPurchasesUpdated, which reports and consumes each purchase. The SKU being
 * bought is kept in PurchaseListener.lastSku between startFlow and that callback. RestorePurchases
 * reports owned items with the CBPURCHASE_REFUNDED code and falls back to the purchase history
 * when the local query fails. Client calls assume TryConnect has started a connection.
 */
package com.briverio.game;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.briverio.game.natives.Utils;

import java.util.ArrayList;
import java.util.List;

public class BillingService 
{
    private static final String TAG = "REVO";
    private BCSListener m_BCSListener=null;
    private BillingClient m_BillingClient=null;
    private PurchaseListener m_purchaseListener=null;
    /**
     * Set to false in the constructor, so debugLog prints nothing unless this is changed.
     */
    private boolean mDebugLog = false;
    public BillingService()
    {
    	mDebugLog=false;
    	m_BCSListener = new BCSListener();
    	m_purchaseListener = new PurchaseListener();
    	// The listener is attached here, so every purchase result for this client goes through
    	// PurchaseListener.
    	m_BillingClient = BillingClient.newBuilder(GameActivity.GetContext()).setListener(m_purchaseListener).enablePendingPurchases().build();
    }
    class PurchaseListener implements PurchasesUpdatedListener
    {
       	/**
       	 * SKU of the flow launched by startFlow, used when a result carries no purchase list;
       	 * reset to null after every result.
       	 */
       	public String lastSku = null;
    	
	    /**
	     * Consumes the purchase by its token so the same item can be bought again; the consume
	     * result code is read and ignored.
	     */
	    void handlePurchase(final Purchase purchase)
	    {
			ConsumeParams consumeParams =
			ConsumeParams.newBuilder()
		        .setPurchaseToken(purchase.getPurchaseToken())
			        .build();

				ConsumeResponseListener listener = new ConsumeResponseListener() 
				{
				    @Override
				    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) 
				    {
				    	billingResult.getResponseCode();
				    }
				};
				m_BillingClient.consumeAsync(consumeParams, listener);
	    }
    	@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) 
    	{
			int responseCode = billingResult.getResponseCode();
			// A non-null list with any code other than OK or ITEM_ALREADY_OWNED reports nothing.
			if(purchases != null)
			{
				if(responseCode == BillingClient.BillingResponseCode.OK ||
						responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
				{
					for (Purchase purchase : purchases) 
					{
				        // Only the first SKU of each purchase is reported, and then the purchase
				        // is consumed.
				        Utils.PurchaseResponse(purchase.getSkus().get(0), NDKJavaLink.CBPURCHASE_PURCHASED,1);
				        handlePurchase(purchase);
				    }
				}
			}
			else
			{
				// With no purchase list, the outcome depends on lastSku. A cancel reports a null
				// SKU. Already owned reports lastSku with the refunded code, or runs a full
				// restore when none is pending. Anything else reports failure for lastSku, which
				// may be null.
				if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
				{
					Utils.PurchaseResponse(null, NDKJavaLink.CBPURCHASE_USERCANCELED,1);
				}
				else if(responseCode ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
				{
					if(lastSku != null)
						Utils.PurchaseResponse(lastSku, NDKJavaLink.CBPURCHASE_REFUNDED,1);
					else
						GameActivity.GetContext().RestorePurchases();
				}
				else
				{
					Utils.PurchaseResponse(lastSku, NDKJavaLink.CBPURCHASE_FAILED,1);
				}
			}
			// Cleared on every result so the next startFlow can record its SKU.
			lastSku=null;
			
		}

    }
	void debugLog(String message) 
	{
        if (mDebugLog) 
        {
            Log.d(TAG, "Billing: " + message);
        }
    }
	public void TryConnect()
    {
	    // startConnection is only requested when the client is not ready, so repeated calls start
	    // no second connection.
	    if (!m_BillingClient.isReady()) 
	    {
			m_BillingClient.startConnection(m_BCSListener);
		} 
    }
    public void startFlow(String itemID,SkuDetails skudets)
    {
		try {
			
			    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skudets).build();
			    int responseCode = m_BillingClient.launchBillingFlow(GameActivity.GetContext(), flowParams).getResponseCode();
			    // An ITEM_ALREADY_OWNED launch result is reported as purchased at once, without
			    // waiting for the listener.
			    if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
				{
			    	debugLog("item already owned " + responseCode);
			    	Utils.PurchaseResponse(itemID, NDKJavaLink.CBPURCHASE_PURCHASED,1);
				}
				else if(responseCode !=BillingClient.BillingResponseCode.OK )
				{
					debugLog("purchase error code " + responseCode);
				    Utils.PurchaseResponse(itemID, NDKJavaLink.CBPURCHASE_FAILED,1);
				}
				else
				{
					debugLog("billing flow launched response code OK");
					// Keeps an earlier pending SKU if one is set; lastSku is only cleared by
					// onPurchasesUpdated.
					if(m_purchaseListener.lastSku == null)
						m_purchaseListener.lastSku = itemID;
					
				}
			
		}
		catch (Exception e) 
				{
            		// Any exception while building or launching the flow is reported as a failure
            		// for itemID.
            		debugLog("billing flow failed");
					Utils.PurchaseResponse(itemID, NDKJavaLink.CBPURCHASE_FAILED,1);
				}
    }
	public void ExecPurchase(String itemID) 
	{
		debugLog("exec purchase for " + itemID);
		final List<String>list = new ArrayList<String>();
		list.add(itemID);

		
	    
	    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
	    // Queries a single SKU of type INAPP; the answer arrives on the listener below.
	    params.setSkusList(list).setType(BillingClient.SkuType.INAPP);
	    m_BillingClient.querySkuDetailsAsync(params.build(),
	        new SkuDetailsResponseListener() 
	        {
	        	
	            @Override
	            public void onSkuDetailsResponse(BillingResult billingResult,
	            								 List<SkuDetails> skuDetailsList) 
	            {
	                // Uses only the first match; an empty or null list is reported as a failed
	                // purchase for itemID.
	                if (skuDetailsList != null && !skuDetailsList.isEmpty()) 
	                {
	                    SkuDetails skudets = skuDetailsList.get(0);
	                    startFlow(itemID,skudets);
	                } 
	                else 
	                {
	                	debugLog("purchase [" + itemID + "] not found");
					    Utils.PurchaseResponse(itemID, NDKJavaLink.CBPURCHASE_FAILED,1);
	                }
	            }
	        });

	}
	/**
	 * Returns -1 when the result or its list is null, otherwise the number of purchases reported.
	 * For example, two owned items give two refunded-code callbacks and a result of 2, while none
	 * calls Utils.PurchasesRestored and returns 0.
	 */
	public int RestorePurchases(Purchase.PurchasesResult queryResult)
	{
		int result = -1;
	    if (queryResult != null && queryResult.getPurchasesList() != null) 
	    {
	    	result = 0; 
	        for (Purchase purchase : queryResult.getPurchasesList()) 
	        {
	        	debugLog("already purchased " + purchase.getSkus().get(0) + "; restoring");
	        	Utils.PurchaseResponse(purchase.getSkus().get(0), NDKJavaLink.CBPURCHASE_REFUNDED,1);
	        	result++;
	        }
	        if(result == 0)
	        {
	        	debugLog("no purchase restored");
	        	Utils.PurchasesRestored();
	        }
	    }
	    return result;
	}
	public void RestorePurchases()
	{
		// queryPurchases answers synchronously; only a non-OK code triggers the asynchronous
		// history query.
		Purchase.PurchasesResult queryResult = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (queryResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK )
		{
			m_BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, 
					new PurchaseHistoryResponseListener() 
					{
						@Override
					    public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> queryResult) 
						{
							debugLog("result code for queryPurchaseHistoryAsync " + responseCode.getResponseCode());
					        // A null history list reports nothing, not even PurchasesRestored;
					        // each record is reported by its first SKU with the refunded code.
					        if (queryResult != null) 
					        {
					        	int result =0;
					        	for (int i = 0;i<queryResult.size();i++) 
				        		{
					        		PurchaseHistoryRecord purchase = queryResult.get(i);
					        		debugLog("PurchaseHistoryRecord " + purchase);
					        		debugLog("already purchased " + purchase.getSkus().get(0) + "; restoring");
						        	Utils.PurchaseResponse(purchase.getSkus().get(0), NDKJavaLink.CBPURCHASE_REFUNDED,1);
						        	result++;
					        	}
					        	if(result == 0)
						        {
						        	debugLog("no purchase restored");
						        	Utils.PurchasesRestored();
						        }
					        }
							
					    }
					});
		 }
		 else
		 {
			 RestorePurchases(queryResult);
		 }
	}
}
