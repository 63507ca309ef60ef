/*
 * Bridges native code to the Google Play Billing Library: public methods called from the native
 * side connect a BillingClient, query product details, launch a purchase, restore owned purchases
 * and consume or acknowledge purchase tokens, while each result goes back through a safe_native_*
 * wrapper that calls a static native method. s3eAbsGooglePlayBillingStart must run first, and
 * every request checks m_IsServiceConnected, which only the setup and disconnect callbacks change.
 * A product must have been returned by a product-details query into allProductDetailsList before a
 * purchase request can find it. Consume and acknowledge each keep at most one request in flight,
 * holding later tokens in static queues that the response listeners drain.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lornevo.viewer.ActivityListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Because it is passed to the BillingClient builder as the PurchasesUpdatedListener, results of
 * launchBillingFlow arrive in onPurchasesUpdated rather than as a return value.
 */
public class s3eAbsGooglePlayBilling extends ActivityListener implements PurchasesUpdatedListener, PurchasesResponseListener {

  /** Debug tag */
  private final static String TAG = "s3eAbsGooglePlayBilling";

  // Connection state of the billing service
  private boolean m_IsServiceConnected;
  /**
   * Set by s3eAbsGooglePlayBillingStart from LoaderAPI.getActivity(); it both builds the client
   * and hosts the purchase screen in launchBillingFlow.
   */
  private Activity mActivity;
  /**
   * Written with the response code of each setup attempt in onBillingSetupFinished; it holds -1
   * until the first attempt reports.
   */
  private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
  public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

  // Internal reference to the billing manager object
  private BillingClient mBillingClient;
  
  //Store item descriptions at global scope as we only query for them
  // when the JS thread asks for them, and then we want them available
  // for when we check for a 'purchase'
  List<ProductDetails> allProductDetailsList = new ArrayList<ProductDetails>();
  
  //lists of products to query
  List<String> inAppList = null;
  List<String> subsList = null;
  /**
   * True means the next successful product response replaces the stored list; that response clears
   * it, so a later response appends. With subs ["a"] and in-app ["b","c"], the first response to
   * arrive leaves one or two entries and the second brings the list to three.
   */
  boolean askedForInapp = true;
  
  /** Static keys for IAB consume 		 */ public static boolean m_IsConsumeAsync = false;
  /**
   * Static tokens waiting for a consume while another is in flight; only mConsumeFinishedListener
   * removes them.
   */
  private static List<String> m_IabConsumeQueue = new ArrayList<String>();

  /** Static keys for IAB acknowledge 	 */ public static boolean m_IsAcknowledgeAsync = false;
  /**
   * Static tokens waiting for an acknowledgement while another is in flight; drained one at a time
   * by mAcknowledgeFinishedListener.
   */
  private static List<String> m_IabAcknowledgeQueue = new ArrayList<String>();

  // Is used by the callback to associate the acknowledged purchase to the token
  /** Static keys for IAB acknowledge 	 */ public static String m_AcknowledgeToken = "";
  /**
   * Set to this instance in onActivityCreate.
   */
  public  static s3eAbsGooglePlayBilling   m_Activity = null;

  /**
   * Shared by the subscription and in-app queries of one request, so it can run twice per request
   * and each run reports the whole list gathered so far.
   */
  ProductDetailsResponseListener mGotProductListener = new ProductDetailsResponseListener() {
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
    	// The null check only protects the log line; on an OK response the list is used without a
    	// check.
    	if(productDetailsList != null)
    		Log.d(TAG, "onProductDetailsResponse Query products finished. skuDetailsList.size() " + productDetailsList.size()); 		
    	else
    		Log.d(TAG, "onProductDetailsResponse Query products finished. skuDetailsList.size() = null");    		
    	
      // On failure the stored list is left untouched and native code receives a null product
      // array.
      if (billingResult.getResponseCode() != BillingResponseCode.OK) {
    	  
    	  if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
    	  {
    		  Log.e("TAG", "Feature not supported \"Please update PlayStore app\"");
    		  // FEATURE_NOT_SUPPORTED gets its own message so the native side can tell the user to
    		  // update the store app; every other failure reports the plain "error".
    		  safe_native_LIST_PRODUCTS_CALLBACK(billingResult.getResponseCode(), "error:\"Please update PlayStore app\"", null);
    	  }
    	  else
    	  {
    		  safe_native_LIST_PRODUCTS_CALLBACK(billingResult.getResponseCode(), "error", null);
    	  }
    	  
        return;
      }
      ArrayList<String> dataArray = new ArrayList<String>();
      
      // First response after a request replaces the list, so products from an earlier request do
      // not carry over.
      if (askedForInapp)
      {
      askedForInapp = false;
      if (allProductDetailsList == null) 
      {
    	  allProductDetailsList = new ArrayList<ProductDetails>(productDetailsList);
      }
      else
      {
    	  allProductDetailsList.clear();
    	  allProductDetailsList.addAll(productDetailsList);
      }
      }
      else
      {
    	  // Second response of the same request, for the other product type, adds to the first
    	  // one's products.
    	  allProductDetailsList.addAll(productDetailsList);
      }
      Log.d(TAG, "Query products was successful.");
      
      // Reports the accumulated list, so with both product types native code receives two
      // callbacks and only the second holds every product.
      safe_native_LIST_PRODUCTS_CALLBACK(billingResult.getResponseCode(), "", allProductDetailsList);
    }
  };

  // Reports a finished consume and starts the next queued one
  ConsumeResponseListener mConsumeFinishedListener = new ConsumeResponseListener() {
    @Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
      // The token comes from the library's response, so the callback below names the item just
      // consumed.
      int     response        = billingResult.getResponseCode();
      Log.d(TAG, "Consumption finished. Purchase token: " + purchaseToken + ", result: " + response);
      
      // The finished item is reported before the next queued consume starts, so results arrive in
      // completion order.
      safe_native_CONSUME_CALLBACK(purchaseToken, response, "");

      if (m_IabConsumeQueue.size() > 0)
      {
          Log.d(TAG, "Is queue for consume with size " + m_IabConsumeQueue.size());
          // Takes the last queued token, so waiting tokens run newest first: with queue [t1, t2],
          // t2 is consumed next and t1 after it.
          int tokenPosition = m_IabConsumeQueue.size() - 1;
          String token = m_IabConsumeQueue.get(tokenPosition);
          m_IabConsumeQueue.remove(token);
          ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
          // Reuses this listener, so consumes chain one after another until the queue is empty.
          mBillingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
      }
      else
      {
    	  // The flag is cleared only once the queue is empty, so the next request starts directly
    	  // instead of waiting in a queue nobody drains.
    	  s3eAbsGooglePlayBilling.m_IsConsumeAsync = false;
      }
    }
  };

  // Reports a finished acknowledgement and starts the next queued one
  AcknowledgePurchaseResponseListener mAcknowledgeFinishedListener = new AcknowledgePurchaseResponseListener() {
    @Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

      // The acknowledge response carries no token, so the stored m_AcknowledgeToken names the
      // purchase in the callback.
      int     response            = billingResult.getResponseCode();
      Log.d(TAG, "Acknowledge finished, result: " + response);
      
      // Acknowledgements report through the consume callback, so native code handles both through
      // one handler keyed by token.
      safe_native_CONSUME_CALLBACK(s3eAbsGooglePlayBilling.m_AcknowledgeToken, response, "");

      // Check if the acknowledgement queue has an element
      if (m_IabAcknowledgeQueue.size() > 0)
      {
          Log.d(TAG, "Is queue for acknowledge with size " + m_IabAcknowledgeQueue.size());
          // Last queued token goes first, as in the consume chain.
          int tokenPosition = m_IabAcknowledgeQueue.size() - 1;
          String token = m_IabAcknowledgeQueue.get(tokenPosition);
          m_IabAcknowledgeQueue.remove(token);
          // Is used by the callback to associate the acknowledged purchase to the token 
          s3eAbsGooglePlayBilling.m_AcknowledgeToken = token;
          AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
          // Chains the next acknowledgement through this same listener until the queue is empty.
          mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgeFinishedListener);
      }
      else
      {
    	  // With the queue empty the flag and token are reset, so the next acknowledge request
    	  // runs at once.
    	  s3eAbsGooglePlayBilling.m_IsAcknowledgeAsync = false;
    	  s3eAbsGooglePlayBilling.m_AcknowledgeToken = "";
      }
    }
  };

  //
  // s3eAbsGooglePlayBillingStart
  // This method will be called from the C side so we must guard against
  // missing public key etc..
  //

  public int s3eAbsGooglePlayBillingStart(String base64PublicKey) {
    // Returns 0 once setup has started and 1 when no key is given; the key is only checked for
    // null.
    Log.d(TAG, "s3eAbsGooglePlayBillingStart called.");
    if (base64PublicKey == null) {
      Log.d(TAG, "ERROR: No public key sent.");
      // Couldn't start Billing Module
      return 1;
    }
    mActivity = LoaderAPI.getActivity();
    // Pending purchases are enabled, and this object receives purchase updates from the new
    // client.
    mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
    
    Log.d(TAG, "Starting setup.");
    
    // The connection completes asynchronously in onBillingSetupFinished, which reports to native
    // code; the runnable passed here does nothing.
    startServiceConnection(new Runnable() {
        @Override
        public void run() {
        	
        }
    });
    return 0;
  }
  
  public void s3eAbsGooglePlayBillingStop()
  {
    // After this, every request fails the connection check with response 3 until Start runs again.
    Log.d(TAG, "Destroying the manager.");
    if (mBillingClient != null) {
        mBillingClient.endConnection();
        // Clearing the client lets onQueryPurchasesFinished report an error if a restore finishes
        // after Stop.
        mBillingClient = null;
      }
    m_IsServiceConnected = false;
  }


  //
  // s3eAbsGooglePlayBillingIsSupported()
  // Returns 1 while the billing service is not connected, 0 otherwise
  //
  public int s3eAbsGooglePlayBillingIsSupported() {

      // The flag is set only by a successful setup callback, so this returns 1 until setup has
      // finished.
      if (!m_IsServiceConnected) {
        return 1;
      }else {
        return 0;
      }
  }
  
  //
  // s3eAbsGooglePlayBillingRequestPurchase
  //
  public void s3eAbsGooglePlayBillingRequestPurchase(String itemName, boolean isSubscription, String developerPayload) {

    Log.d(TAG, "s3eAbsGooglePlayBillingRequestPurchase called for: " + itemName);
    // Response 3 is the code every local failure in this class sends to native code.
    if (!m_IsServiceConnected) {
      Log.d(TAG,"s3eAbsGooglePlayBillingRequestPurchase Android Market Billing is not available");
      safe_native_PURCHASE_CALLBACK(3, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?", null);
      return;
    }

    // Check we have an allProductDetailsList queried
    if (allProductDetailsList == null)
    {
    	Log.d(TAG, "s3eAbsGooglePlayBillingRequestPurchase allProductDetailsList == null");
        safe_native_PURCHASE_CALLBACK(3, "allProductDetailsList is NULL", null);
        return;
    }

    ProductDetails productDetails = null;
  	// Linear search by product id; the first match wins, so the product must already have come
  	// back from s3eAbsGooglePlayBillingRequestProductInformation.
  	for(int i=0;i<allProductDetailsList.size();i++)
  	{
  		Log.d(TAG, "s3eAbsGooglePlayBillingRequestPurchase searching sku ["+i+"] == " + allProductDetailsList.get(i).getProductId() + " ; looking for == " + itemName);

  		if( allProductDetailsList.get(i).getProductId().equals(itemName))
  		{
  			productDetails = allProductDetailsList.get(i);
  			break;
  		}
  	}

    // An id that was never queried, or that the store did not return, ends here without opening
    // the purchase screen.
    if (productDetails == null)
    {
        safe_native_PURCHASE_CALLBACK(3, "Product not found in allProductDetailsList", null);
        return;
    }

    Log.d(TAG,"s3eAbsGooglePlayBillingRequestPurchase mBillingClient.launchBillingFlow");
    // Stays empty for one-time products, which have no subscription offers.
    String offerToken = "";
    // Use the first non-empty offer token of a subscription product
	  if (productDetails.getSubscriptionOfferDetails() != null)
	  {
		  // Keeps the first non-empty token; if every offer's token is empty the last one read, an
		  // empty string, is passed on.
		  for (int spi = 0; spi  < productDetails.getSubscriptionOfferDetails().size(); spi++)
		  {
			  offerToken = productDetails.getSubscriptionOfferDetails().get(spi).getOfferToken();
			  if( !offerToken.isEmpty() )
				  break;
		  }
	  }

    // One product per purchase flow.
    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
            Collections.singletonList(
        		BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken)
                        .build()
            );

    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .build();

    // The outcome is delivered to onPurchasesUpdated, not returned here.
    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
  }
  
  //
  // s3eAbsGooglePlayBillingRequestProductInformation
  //
  public void s3eAbsGooglePlayBillingRequestProductInformation(final String[] inAppProducts,  final String[] subProducts)
  {
	  // Runs the query on the UI thread
	  LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// Posted to the UI thread, so this method returns before any query is sent;
	        	// results come back through mGotProductListener.
	        	s3eAbsGooglePlayBillingRequestProductInformationOnOSThread(inAppProducts, subProducts);
	        }
	    });

  }
  
  public void s3eAbsGooglePlayBillingRequestProductInformationOnOSThread(String[] inAppProducts,  String[] subProducts) {

	    // Logs the requested ids before the connection check, so requests made while disconnected
	    // still show up in the log.
	    Log.d(TAG, "s3eAbsGooglePlayBillingRequestProductInformation called for:");
	    if (inAppProducts != null) {
	      Log.d(TAG, "inApp: " + inAppProducts.toString());
	    }
	    if (subProducts != null) {
	      Log.d(TAG, "subs: " + subProducts.toString());
	    }

	    // Product queries need a connected client; otherwise native code receives response 3 and a
	    // null list.
	    if (!m_IsServiceConnected) {
	      Log.d(TAG,"s3eAbsGooglePlayBillingRequestProductInformation Android Market Billing is not available");
	      safe_native_LIST_PRODUCTS_CALLBACK(3, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?", null);
	      return;
	    }
	    else
	    {
	    	// Both id lists are reset on each call, so ids from an earlier request do not leak
	    	// into this one.
	    	inAppList = null;
	    	subsList = null;


	    	//create a records with list of id ant type for the iap products
	    	ArrayList<QueryProductDetailsParams.Product> pDetailsiap = new ArrayList<QueryProductDetailsParams.Product>();

	    	//create a records with list of id ant type for the subs products
	    	ArrayList<QueryProductDetailsParams.Product> pDetailssub = new ArrayList<QueryProductDetailsParams.Product>();
	    	QueryProductDetailsParams.Product productParams;

	    	// Each in-app id becomes one query entry of type INAPP.
	    	if (inAppProducts != null && inAppProducts.length > 0)
	    	{
		    	// create list of inApp String for queries
		    	inAppList = Arrays.asList(inAppProducts);
		    	
		    	for(int i=0;i<inAppList.size();i++)
		    	{
		    		Log.d(TAG, "s3eAbsGooglePlayBillingRequestProductInformation inapp[" + i + "] = " + inAppList.get(i));
		    		
		    		productParams = QueryProductDetailsParams.Product.newBuilder()
		    	    	    .setProductId(inAppList.get(i))
		    	    	    .setProductType(BillingClient.ProductType.INAPP).build();
		    	    
		    		if(productParams != null)
		    			pDetailsiap.add(productParams);
		    	}
	    	}
	    	
	      // Subscriptions are queried as a separate request because each query here holds products
	      // of one type only.
	      if (subProducts != null && subProducts.length > 0)
	      {
	  		// create list of subs Strings for queries
	  		subsList = Arrays.asList(subProducts);
	  	    for(int i=0;i<subsList.size();i++)
	  	    {
	  	    	Log.d(TAG, "s3eAbsGooglePlayBillingRequestProductInformation subs[" + i + "] = " + subsList.get(i));
	  	    	
				pDetailssub.add(QueryProductDetailsParams.Product.newBuilder()
	  	    	    .setProductId(subsList.get(i))
	  	    	    .setProductType(BillingClient.ProductType.SUBS).build());
	  	    }
	  	    
	        QueryProductDetailsParams queryProductDetailsParams =
	            QueryProductDetailsParams.newBuilder()
	                .setProductList(pDetailssub)
	                .build();
	        // Setting the flag before each query makes the first response of this request replace
	        // the stored list.
	        askedForInapp = true;
	        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mGotProductListener);
	      }

	  	// If both arrays are null or empty no query is sent and native code gets no callback at
	  	// all.
	  	if (pDetailsiap.size() > 0){
	        QueryProductDetailsParams queryProductDetailsParams =
	            QueryProductDetailsParams.newBuilder()
	                .setProductList(pDetailsiap)
	                .build();
	        askedForInapp = true;
	        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mGotProductListener);
	  	}
	    }
  }
  
  //
  // s3eAbsGooglePlayBillingRestoreTransactions
  // Queries the in-app purchases and, when supported, the subscriptions
  //
  public void s3eAbsGooglePlayBillingRestoreTransactions()
  {
	  // Runs the query on the UI thread
	  LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// The restore runs on the UI thread; the merged result reaches native code once
	        	// through onQueryPurchasesFinished.
	        	s3eAbsGooglePlayBillingRestoreTransactionsOnOSThread();
	        }
	    });
  }
  
  public void s3eAbsGooglePlayBillingRestoreTransactionsOnOSThread() { 	
    Log.d(TAG, "s3eAbsGooglePlayBillingRestoreTransactions called.");

    // Without a connection the restore reports response 3 with a null list.
    if (!m_IsServiceConnected) {
      safe_native_RESTORE_CALLBACK(3, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?", null);
      return;
    }
    
    // Captured once so both log lines measure from the start of the in-app query.
    final long startTime = System.currentTimeMillis();
    mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            new PurchasesResponseListener() {
              // In-app purchases come first; subscriptions are queried from inside this callback
              // so the two lists can be merged before reporting.
              public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                // First query if subscriptions are supported
                if (areSubscriptionsSupported()) {

                	//Query subscriptions if supported
                  mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
    					new PurchasesResponseListener() {
    						// Runs after the in-app result and appends subscription purchases to
    						// the in-app list.
    						public void onQueryPurchasesResponse(BillingResult subscriptionResult, List<Purchase> subscriptionList) {

    							// A null subscription list skips the merge, and the in-app result
    							// is still reported below.
    							if(subscriptionList != null)
    							{
    							Log.i(TAG,"Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                                Log.i(TAG,"Querying subscriptions result code: "+ subscriptionResult.getResponseCode() + " res: " + subscriptionList.size());
                                if (subscriptionResult.getResponseCode() == BillingResponseCode.OK) {
                                	if (subscriptionList != null)
                                    {
                                        // The merged list is reported with the in-app query's
                                        // result code, so a failed subscription query only leaves
                                        // a log entry.
                                        purchases.addAll(subscriptionList);
                                    }
                                }
                                else {
                                    // Handle any other error codes.
                                	Log.e(TAG, "Got an error response trying to query subscription purchases");
                                }
    							}
    							else
    							{
    								//Got an error result skip the Subscription purchase record
                    if (subscriptionResult == null)
                    {
                    	Log.e(TAG, "Got an error subscriptionResult is null");
                    }
                    else
                    {
                    	Log.e(TAG, "Got an error subscriptionResult.getPurchasesList() is null");
                    }
    							}
    							// Single report point when subscriptions are supported, placed
    							// after the merge.
    							s3eAbsGooglePlayBilling.this.onQueryPurchasesFinished(result, purchases);
    						}
                });
                  // The result is reported once the subscriptions have been added
                  return;
                }
                else if (result.getResponseCode() == BillingResponseCode.OK) {
                	// Subscriptions unsupported but in-app query fine: only in-app purchases are
                	// reported.
                	Log.i(TAG,"Skipped subscription purchases query since they are not supported");
                }
                else {
                	Log.w(TAG, "queryPurchasesAsync() got an error response code: " + result.getResponseCode());
                }
                // Reached when subscriptions are unsupported; an in-app error still goes through
                // onQueryPurchasesFinished, which turns it into an error callback.
                s3eAbsGooglePlayBilling.this.onQueryPurchasesFinished(result, purchases);
              }
            });
  }
  
  /**
   * A null client means Stop ran while the query was running; that case and any non-OK code report
   * "error" with a null list.
   */
  private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
    // Have we been disposed of in the meantime? If so, quit.
    if (mBillingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
    	Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
      	safe_native_RESTORE_CALLBACK(result.getResponseCode(), "error", null);
    }
    else
    {
    	Log.d(TAG, "Query inventory was successful.");
    	
    	// On OK the purchase list is used without a null check.
    	int size = purchases.size();
    	Log.d(TAG, "Inventory size = " + size);
    	
    	for(int i=0; i<size; i++)
    	{
    		Log.d(TAG, "Inventory item [" + i + "] state = " + purchases.get(i).getPurchaseState() + "; json = " + purchases.get(i).getOriginalJson());
        }

        // Each purchase is copied into an S3eBillingPurchase by the wrapper before native code
        // sees it.
        safe_native_RESTORE_CALLBACK(BillingResponseCode.OK, "", purchases);
    }
  }
    
  //
  // s3eAbsGooglePlayBillingConsumeItem
  // Consumes the item, or only acknowledges it when consume is false
  //

  public void s3eAbsGooglePlayBillingConsumeItem(final String itemToken, final boolean consume) 
  {
	  // consume true uses up the purchase; false only acknowledges it; both report through the
	  // consume callback.
	  if(consume)
	  {
		  LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	s3eAbsGooglePlayBillingConsumeItemOnOSThread(itemToken);
		        }
		    });
	  }
	  else
	  {
		  LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	s3eAbsGooglePlayBillingAcknowledgeItemOnOSThread(itemToken);
		        }
		    });
		  
	  }
  }
  
  public void s3eAbsGooglePlayBillingConsumeItemOnOSThread(String itemToken) {
    Log.d(TAG, "s3eAbsGooglePlayBillingConsumeItem called for: " + itemToken);
    // The token is echoed back with response 3 so native code can match the failure to its
    // request.
    if (!m_IsServiceConnected) {
      safe_native_CONSUME_CALLBACK(itemToken, 3, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?");
      return;
    }
    
    //
    // Add or execute
    //
    if (m_IsConsumeAsync)
    {
        // Queued while another consume is in flight; the finished listener starts it later.
        m_IabConsumeQueue.add(itemToken);
    }
    else
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(itemToken).build();
        // The result arrives in mConsumeFinishedListener, which also starts any queued tokens.
        mBillingClient.consumeAsync(consumeParams, mConsumeFinishedListener);

        // Flag to synchronize IAB requests of consume and wait for the result
        s3eAbsGooglePlayBilling.m_IsConsumeAsync = true;
    }
  }
  
  public void s3eAbsGooglePlayBillingAcknowledgeItemOnOSThread(String itemToken) 
  {
    Log.d(TAG, "s3eAbsGooglePlayBillingAcknowledgeItem called for: " + itemToken);
    if (!m_IsServiceConnected) {
      safe_native_CONSUME_CALLBACK(itemToken, 3, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?");
      return;
    }

    //
    // Add or execute
    //
    if (m_IsAcknowledgeAsync)
    {
        // Queued while another acknowledgement is in flight; started later by
        // mAcknowledgeFinishedListener.
        m_IabAcknowledgeQueue.add(itemToken);
    }
    else
    {
        // Is used by the callback to associate the acknowledged purchase to the token
        s3eAbsGooglePlayBilling.m_AcknowledgeToken = itemToken;
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(itemToken).build();
        // The result arrives in mAcknowledgeFinishedListener, which reports it under
        // m_AcknowledgeToken.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgeFinishedListener);

        // Flag to synchronize IAB requests of acknowledge and wait for the result
        s3eAbsGooglePlayBilling.m_IsAcknowledgeAsync = true;
    }
  }
  
  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, 
    List<Purchase> purchasesList) 
    {
	  // Only logs; the restore path passes its own listeners, so its results are handled there.
	  Log.d(TAG, "onQueryPurchasesResponse");
    }
  
  // The JNI layer will automatically adapt between Java and C++
  // types where it can.
  private static void safe_native_PURCHASE_CALLBACK(final int iResponse, final String msg, final Purchase purchase) {
    // We must guard against the case that no s3e code is installed to handle this event !!!!
    try {
  	  // A null purchase is passed to native code as a null object, as for cancels and errors.
  	  S3eBillingPurchase spi = null;
  	  if (purchase != null) {
  		  spi = new S3eBillingPurchase(purchase);
  	  }
  	  native_PURCHASE_CALLBACK(iResponse, msg, spi);
    }
    catch (UnsatisfiedLinkError e) {
      // UnsatisfiedLinkError is thrown when the native method has no registered implementation;
      // catching it turns the callback into a log line.
      Log.v(TAG, "No native handlers installed for safe_native_PURCHASE_CALLBACK, we received " + iResponse + " " + msg);
    }
  }
  
  private static void safe_native_LIST_PRODUCTS_CALLBACK(final int iResponse, final String msg, final List<ProductDetails> skuDetails){
	    // We must guard against the case that no s3e code is installed to handle this event !!!!
	  try {
    	if (skuDetails != null)
    	{	
   			// Each ProductDetails is flattened into a holder of strings so native code reads plain
   			// fields over JNI.
   			S3eBillingItemInfo[] sku = new S3eBillingItemInfo[skuDetails.size()];
		    
		    for (int i=0; i < skuDetails.size(); i++)
		    {
		    	sku[i] = new S3eBillingItemInfo(skuDetails.get(i));
		    }

			native_LIST_PRODUCTS_CALLBACK(iResponse, msg, sku);
    	}
    	else
    	{
    		native_LIST_PRODUCTS_CALLBACK(iResponse, msg, null);
    	}
	   }
	   catch (UnsatisfiedLinkError e) {
	     Log.v(TAG, "No native handlers installed for native_LIST_PRODUCTS_CALLBACK, we received " + iResponse + " " + msg);
	  }
  }
  
  private static void safe_native_RESTORE_CALLBACK(final int iResponse, final String msg, final List<Purchase> purchases){
	    // We must guard against the case that no s3e code is installed to handle this event !!!!
		  try {
	    	if (purchases != null)
	    	{	
	 			// Purchases are copied in order into an array of plain holders for JNI.
	 			S3eBillingPurchase[] spi = new S3eBillingPurchase[purchases.size()];
			    
			    // Copy the purchase info one by one into the holding array
			    for (int i=0; i < purchases.size(); i++)
			    {
			    	spi[i] = new S3eBillingPurchase(purchases.get(i));
			    }

				native_RESTORE_CALLBACK(iResponse, msg, spi);
	    	}
	    	else
	    	{
	    		// A null list reaches native code as a null array, which marks an error or
	    		// unavailable service.
	    		native_RESTORE_CALLBACK(iResponse, msg, null);
	    	}
		   }
		   catch (UnsatisfiedLinkError e) {
		     Log.v(TAG, "No native handlers installed for safe_native_RESTORE_CALLBACK, we received " + iResponse + " " + msg);
		  }
  }
  
  private static void safe_native_CONSUME_CALLBACK(final String itemName, final int iResponse, final String msg){
	    // We must guard against the case that no s3e code is installed to handle this event !!!!
	  try {
		// Carries the token of a consume or acknowledge and its response code.
		native_CONSUME_CALLBACK(itemName, iResponse, msg);
	  }
	  catch (UnsatisfiedLinkError e) {
	     Log.v(TAG, "No native handlers installed for safe_native_CONSUME_CALLBACK, we received " + iResponse + " " + msg);
	  }
  }
  
  private static void safe_native_SETUP_FINISHED_CALLBACK(final int iResponse, final String msg){
	    // We must guard against the case that no s3e code is installed to handle this event !!!!
	  try {
		// Reports the setup outcome, successful or failed, from startServiceConnection.
		native_SETUP_FINISHED_CALLBACK(iResponse, msg);
	  }
	  catch (UnsatisfiedLinkError e) {
	     Log.v(TAG, "No native handlers installed for native_SETUP_FINISHED_CALLBACK, we received " + iResponse + " " + msg);
	  }
  }
  
  private static void safe_native_SERVICE_DISCONNECTED_CALLBACK(){
	    // We must guard against the case that no s3e code is installed to handle this event !!!!
	  try {
		// No arguments: native code only learns that the connection dropped.
		native_SERVICE_DISCONNECTED_CALLBACK();
	  }
	  catch (UnsatisfiedLinkError e) {
	     Log.v(TAG, "No native handlers installed for native_SERVICE_DISCONNECTED_CALLBACK");
	  }
  }  
  
  // Holding class for the Billing Service to talk via the JNI
  // constructor, we only query for things we order from the store
  public static class S3eBillingItemInfo {
    public S3eBillingItemInfo(ProductDetails s) {
  	  Log.d(TAG, "S3eBillingItemInfo constructor s.getProductId() = " + s.getProductId() + " ; s.getType() = " + s.getProductType() + s.getTitle() + " ; s.getDescription() = " + s.getDescription());

      // Maps directly from constructor
      // a subscription has no one-time offer: its price is in the first pricing phase of its first offer
      ProductDetails.PricingPhase p = s.getOneTimePurchaseOfferDetails() != null ? null : s.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
  	  m_ProductID 			= s.getProductId();
  	  m_Type      			= s.getProductType();
      m_Price 				= p == null ? s.getOneTimePurchaseOfferDetails().getFormattedPrice() : p.getFormattedPrice();
  	  m_Title     			= s.getTitle();
  	  m_Description    		= s.getDescription();
      // Micros are sent as a decimal string, so a price of 0.99 arrives as "990000".
      m_PriceAmountMicros	= ""+(p == null ? s.getOneTimePurchaseOfferDetails().getPriceAmountMicros() : p.getPriceAmountMicros());
      m_PriceCurrencyCode	= p == null ? s.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() : p.getPriceCurrencyCode();
    }

    public String   m_ProductID;
    public String   m_Type;	
    public String   m_Price;		
    public String   m_Title;		
    public String   m_Description;
    public String   m_PriceAmountMicros;
    public String   m_PriceCurrencyCode;
  }
  
  // Holding class for the Billing Service to talk via the JNI
  // constructor, we only query for things we order from the store
  public static class S3eBillingPurchase {
    public S3eBillingPurchase(Purchase purchase) {

      // Maps directly from constructor
    	m_OrderID 			= purchase.getOrderId();
    	m_PackageID 		= purchase.getPackageName();
    	// Only the first product id is kept, so a purchase covering several products reports just
    	// the first.
    	m_ProductId 		= purchase.getProducts().get(0);
    	m_PurchaseTime 		= purchase.getPurchaseTime();
    	m_PurchaseState 	= purchase.getPurchaseState();
    	m_PurchaseToken 	= purchase.getPurchaseToken();
    	m_DeveloperPayload 	= purchase.getDeveloperPayload();
    	// Stored as 1 or 0 so native code reads an int instead of a Java boolean.
    	m_AutoRenewing 		= purchase.isAutoRenewing() ? 1 : 0;
    	m_JSON 				= purchase.getOriginalJson();
    	m_Signature 		= purchase.getSignature();
    }

    public String 		m_OrderID;		
    public String 		m_PackageID;	
    public String 		m_ProductId;		
    public long   		m_PurchaseTime;	
    public int    		m_PurchaseState;	
    public String 		m_PurchaseToken; 
    public String 		m_DeveloperPayload;
    public int    		m_AutoRenewing; //using for true 1 (purchases.get(i).isAutoRenewing()? 1 : 0)
    public String 		m_JSON;			
    public String 		m_Signature;	
  }
  
  /**
   * Returns whether subscriptions are supported.
   */
  public boolean areSubscriptionsSupported() {
      // Synchronous check against the connected client; any code other than OK counts as
      // unsupported.
      int response = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
      if (response != BillingResponseCode.OK) {
    	  Log.w(TAG, "areSubscriptionsSupported() got an error response: " + response);
      }
      
      return (response == BillingResponseCode.OK);
  }
  
  /**
   * Execute this runnable on a successful startup of the service
   *
   */
    public void startServiceConnection(final Runnable executeOnSuccess) {
    	
  	  // Outcome arrives asynchronously; nothing is marked connected until onBillingSetupFinished
  	  // reports OK.
  	  mBillingClient.startConnection(new BillingClientStateListener() {
  	    @Override
  	    public void onBillingSetupFinished(BillingResult billingResult) {
		      int responseCode = billingResult.getResponseCode();
			
  	      Log.d(TAG, "Setup finished. Response code: " + responseCode);

  	      // Only OK marks the service connected; any other code leaves every request failing with
  	      // response 3.
  	      if (responseCode == BillingResponseCode.OK) {
  	        m_IsServiceConnected = true;

  	        s3eAbsGooglePlayBilling.safe_native_SETUP_FINISHED_CALLBACK(responseCode, "Setup successful.");
  	        if (executeOnSuccess != null) {
  	            // Runs after native code has heard of the successful setup.
  	            executeOnSuccess.run();
  	        }
  	      }
  	      else
  	      {
  	      	s3eAbsGooglePlayBilling.safe_native_SETUP_FINISHED_CALLBACK(responseCode, "Setup failed.");
  	      }
  	      mBillingClientResponseCode = responseCode;
  	    }
  	    @Override
  	    public void onBillingServiceDisconnected() {
  	    	// Dropping the flag makes later requests fail with response 3 instead of calling a
  	    	// disconnected client.
  	    	m_IsServiceConnected = false;
  	      Log.d(TAG, "Service disconnected.");
  	      s3eAbsGooglePlayBilling.safe_native_SERVICE_DISCONNECTED_CALLBACK();
  	    }
  	  });
    }
    
    /**
     * Implemented in native code; calling one before it is registered throws UnsatisfiedLinkError,
     * which the safe_native_* wrappers catch.
     */
    public static native void native_LIST_PRODUCTS_CALLBACK(int response, String msg, S3eBillingItemInfo[] details);
    public static native void native_PURCHASE_CALLBACK(int response, String msg, S3eBillingPurchase purchase);
    public static native void native_RESTORE_CALLBACK(int response, String msg, S3eBillingPurchase[] purchases);
	public static native void native_CONSUME_CALLBACK(String itemToken, int response, String msg);
	public static native void native_SETUP_FINISHED_CALLBACK(int response, String msg);
	public static native void native_SERVICE_DISCONNECTED_CALLBACK();

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
      Log.d(TAG, "onActivityCreate");
      // Makes this instance reachable from the static m_Activity field once the activity is
      // created.
      m_Activity = this;
    }

    @Override
    public boolean handleActivityResult(int request, int result, Intent data) {
    	Log.d(TAG, "handleActivityResult(" + request + "," + result + "," + data);
    	// Only logs and returns false; purchase results come through onPurchasesUpdated instead.
    	return false;
    }
    
    // Main purchase event
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    	
    	final int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated result code: " + responseCode);

        // Each purchase in a successful update is reported in its own callback.
        if (responseCode == BillingResponseCode.OK && purchases != null) {
        	
        	for (Purchase purchase : purchases) {
              Log.d(TAG, "onPurchasesUpdated purchase = "+ purchase.getOriginalJson());
              
              safe_native_PURCHASE_CALLBACK(responseCode, "purchase successful", purchase);
            }
        }
        else if (responseCode == BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
      	  
            // A cancel sends its own message with no purchase, separate from errors.
            safe_native_PURCHASE_CALLBACK(responseCode, "user cancelled the purchase flow - skipping", null);
        }
        else {
            // Any other code lands here, including OK with a null purchase list.
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            
            safe_native_PURCHASE_CALLBACK(responseCode, "error", null);
        }
    }
}
