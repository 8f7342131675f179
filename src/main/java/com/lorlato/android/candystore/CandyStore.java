package com.lorlato.android.candystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lorlato.android.billing.IPaymentHelper;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.billing.google.GooglePaymentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCCurrency;
import com.lorlato.android.data.PCStore;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.network.IPicoPingable;
import com.lorlato.android.network.IPicoPinger;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;
import com.lorlato.android.utils.PicoContentManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Provide a convenient way for common monetization features e.g. 
 * in-app purchases, virtual gift giving  
 */
public final class CandyStore implements CandyStoreClient.FetchStoreInfoListener, IPicoPingable {
	
	/**
	 * Created eagerly with the class, so the client instance is fetched once, at class load.
	 */
	private static final CandyStore instance = new CandyStore();
	/** singleton */
	public static final CandyStore getInstance() {
		return instance;
	}

	public static final int PRODUCT_VALIDATION_FAILED = -2006;
	
	public static final int PRODUCT_NOT_FOUND = -2007;
	
	public static final int INVALID_PURCHASE_OPTION = -3001;
	
	/** client to make requests from CandyStore server */
	final CandyStoreClient client;
	
	private CandyStore() {
		client = CandyStoreClient.getInstance();
	}
	
	/**
	 * Stays UNKNOWN until setupInAppBilling() is called with a supported type.
	 */
	private PaymentServiceType paymentServiceType = PaymentServiceType.UNKNOWN;
	/**
	 * Load In-App Purchase IAB service helper module.
	 * 
	 * The helper's setup and the store product inventory query are started
	 * once the store info has been fetched from the server.
	 * 
	 * @see GooglePaymentHelper
	 * 
	 */
	public final void setupInAppBilling(Context context, PaymentServiceType type, String developerPayload) {
		// Only the first call with a supported type takes effect. Once a helper exists, later
		// calls are ignored, even with a different type or payload.
		if (paymentHelper == null && paymentServiceType == PaymentServiceType.UNKNOWN) {
			paymentServiceType = type;
			switch (type) {
			case GOOGLE_IAB: {
				paymentHelper = (developerPayload == null) ?
						new GooglePaymentHelper(context)
					:
						new GooglePaymentHelper(context, developerPayload);
				break;
			}
			default: {
				// An unsupported type resets to UNKNOWN, so a later call with a supported type can
				// still install a helper.
				paymentServiceType = PaymentServiceType.UNKNOWN;
				break;
			}
			}
		}
	}
	
	/**
	 * Set only by the store-info fetch result. It reflects the last ping, not live network state.
	 */
	private boolean _connected = false;
	/** @override */
	@Override
	public final boolean connected() {
		return _connected;
	}
	
	private boolean _pinging = false;
	/** @override */
	@Override
	public final boolean pinging() {
		return _pinging;
	}
	
	private IPicoPinger pinger;
	/** @override */
	@Override
	public final void ping(IPicoPinger listener) {
		// While a fetch is in flight, further pings are ignored and the stored pinger is not
		// replaced. Only the first caller hears the result.
		if (!_pinging) {
			pinger = listener;
			_pinging = true;
			// _pinging is set before the fetch because fetchInfoFromServer() can fail at once when
			// offline. That failure clears the flag and calls the pinger before ping() returns.
			fetchInfoFromServer();
		}
	}
	
	/** get the service type on this device */
	public final PaymentServiceType getPaymentServiceType() {
		return paymentServiceType;
	}
	
	public final boolean paymentServiceReady() {
		// Ready means three things: a helper exists, the type is known, and the helper reports its
		// setup done.
		return (paymentHelper != null && paymentServiceType != PaymentServiceType.UNKNOWN) 
				? paymentHelper.isSetupDone() 
				: false;
	}
	
	/** @override */
	@Override
	public final void onFetchStoreInfoSuccess(PCStore store) {
		// Both flags are cleared before the store info is applied and the pinger is called. A
		// pinger that calls ping() again from inside its callback therefore starts a new fetch
		// instead of being ignored.
		_pinging = false;
		_connected = true;
		
		storeInfo = store;
		// The payment helper is set up only after store info arrives, because the SKUs to query
		// come from the store info. Later successful pings do not set it up again once
		// isSetupDone() is true.
		setupIABHelper();
		
		if (pinger != null) {
			pinger.onPingSuccess(this);
		}
	}
	/** @override */
	@Override
	public final void onFetchStoreInfoFail() {
		_pinging = false;
		_connected = false;
		if (pinger != null) {
			pinger.onPingFail(this);
		}
	}
	
	private PCStore storeInfo;
	/**
	 * get store info, status of all categories, content groups, and contents
	 * @see PCStore
	 * @return store info, status of all categories, content groups, and contents
	 */
	public final PCStore getStoreInfo() {
		return storeInfo;
	}
	
	IPaymentHelper paymentHelper;
	Map<String, ProductDetails> storeInventoryProducts;
	/**
	 * get In-App product inventory queried from the payment service
	 * @return store inventory products
	 */
	public final Map<String, ProductDetails> getStoreInventoryProducts() {
		return storeInventoryProducts;
	}
	
	/**
	 * @param productDetails
	 * @return the currency ID of the specified product, null if not found
	 */
	public final String getCurrencyIdForStoreInventoryProduct(ProductDetails productDetails) {
		// Returns null until store info has been fetched, or when productDetails is null.
		if (storeInfo != null && productDetails != null) {
			PCCurrency[] currencies = storeInfo.availableProducts();
			if (currencies != null && currencies.length > 0) {
				for (PCCurrency c : currencies) {
					// A currency matches when its vendor id equals the product's SKU. The first
					// match wins.
					if (c.getVendor_id().equals(productDetails.getSku())) {
						return c.getCurrency_product_id();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * purchase currency via the In-App billing service provider. 
	 * Call this when the payment service is ready {@link #paymentServiceReady()}
	 * and the {@link ProductDetails} is valid from the store.
	 */
	public final void purchaseCurrency(Activity activity, final ProductDetails productDetails, final PurchaseCurrencyListener listener) {
		// With no helper installed, this returns without calling the listener.
		if (paymentHelper != null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				paymentHelper.purchaseCurrency(activity, productDetails, new IPaymentHelper.PurchaseCurrencyListener() {
					/** @override */
					@Override
					public void onPurchaseCurrencySuccess(
							final ProductDetails productDetails,
							final String transactionID,
							final Object data, 
							final Date transactionDate, 
							final String transactionSignature) {
						PCLogger.d(LOGTAG,  "[CandyStore.purchaseCurrency] Success," +
								"\ntransaction id: " + transactionID +
								"\nreceipt: " + data +  
								"\ntransaction date: " + transactionDate +
								"\ntransaction signature: " + transactionSignature);
						// POST validate in app billing purchase request to CandyStore server
						client.validateInAppBillingForCurrencyPurchase(productDetails, 
								transactionID, 
								data, 
								transactionDate, 
								transactionSignature, 
								new CandyStoreClient.ValidateInAppBillingListener() {
									/** @override */
									@Override
									public void onValidateInAppBillingForCurrencyPurchaseSuccess(PCStoreUser user, boolean validTransaction) {
										// The listener hears of success only after the server
										// accepts the transaction. Provider success alone is not
										// reported as success.
										if (validTransaction) {
											listener.onPurchaseCurrencySuccess(productDetails, transactionID, data, transactionDate, transactionSignature);
										} else {
											listener.onPurchaseCurrencyFail(productDetails, PRODUCT_VALIDATION_FAILED);
										}
									}
									/** @override */
									@Override
									public void onValidateInAppBillingForCurrencyPurchaseFail() {
										// A failed validation request and a rejected transaction
										// both reach the listener as PRODUCT_VALIDATION_FAILED.
										listener.onPurchaseCurrencyFail(productDetails, PRODUCT_VALIDATION_FAILED);
									}
								});
					}
					/** @override */
					@Override
					public void onPurchaseCurrencyFail(ProductDetails productDetails, int error) {
						PCLogger.d(LOGTAG, "[CandyStore.purchaseCurrency] Fail, error code: " + error);
						listener.onPurchaseCurrencyFail(productDetails, error);
					}
				});
				
			} else {
				// When offline, the purchase flow is never launched and the listener fails at once
				// with this code.
				listener.onPurchaseCurrencyFail(productDetails, 5001);
			}
		}
	}
	
	/**
	 * handle result of activity for payment service
	 * 
	 * @return whether the activity result is handled by the payment service helper, false otherwise
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when no helper is installed, so the caller can treat the result as its
		// own.
		if (paymentHelper != null) {
			return paymentHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}
	
	/**
	 * A single shared listener serves every purchase-triggered download. Per-content results are
	 * ignored, and only completion is logged.
	 */
	PicoContentManager.DownloadContentsListener downloadContentsListener = new PicoContentManager.DownloadContentsListener() {
		/** @override */
		@Override
		public void onContentDownloadSuccess(PCContent content) {
			/* Do nothing */
		}
		/** @override */
		@Override
		public void onContentDownloadFail(PCContent content) {
			/* Do nothing */
		}
		/** @override */
		@Override
		public void onAllContentsDownloaded(List<PCContent> contents) {
			PCLogger.d(LOGTAG, "[CandyStore.DownloadContentsListener.onAllContentsDownloaded]");
		}
	};
	
	/**
	 * Purchase a {@link PCContent} by currency from the store, once the content is enqueued for download automatically.
	 */
	public final void purchaseContentWithStoreCurrency(final PCContent content, final PurchaseContentWithStoreCurrencyListener listener) {
		if (listener != null) {
			if (content != null) {
				if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
					client.purchaseContentWithStoreCurrency(content, new CandyStoreClient.PurchaseContentListener() {
						/** @override */
						@Override
						public void onSuccess(PCContent content, String message) {
							// Download is queued before the listener runs, so the content is
							// already enqueued when onSuccess is delivered.
							PicoContentManager.getInstance().enqueueContentForDownload(content, downloadContentsListener);
							listener.onSuccess(content, message);
						}
						/** @override */
						@Override
						public void onFail(PCContent content, String message) {
							listener.onFail(content, message);
						}
					});
				} else {
					// When offline, the server is never contacted and the listener fails
					// immediately.
					listener.onFail(content, "No network connection");
				}
			} else Log.e(LOGTAG, "[CandyStore.purchaseContentWithStoreCurrency] Content is null!");
		} else Log.e(LOGTAG, "[CandyStore.purchaseContentWithStoreCurrency] Listener is null!");
	}
	
	/**
	 * Purchase a {@link PCContentGroup} by currency from the store, 
	 * once all the contents are enqueued for download automatically.
	 */
	public final void purchaseContentGroupWithStoreCurrency(final PCContentGroup group, 
			final PurchaseContentGroupWithStoreCurrencyListener listener) {
		if (listener != null) {
			if (group != null) {
				if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
					client.purchaseContentGroupWithStoreCurrency(group, new CandyStoreClient.PurchaseContentGroupListener() {
						/** @override */
						@Override
						public void onSuccess(PCContentGroup group, String message) {
							// The group's contents are queued under the group id before the
							// listener is told.
							PicoContentManager.getInstance().enqueueContentsForDownload(
									group.getContents(), 
									downloadContentsListener, 
									group.getContent_group_id());
							listener.onSuccess(group, message);
						}
						/** @override */
						@Override
						public void onFail(PCContentGroup group, String message) {
							listener.onFail(group, message);
						}
					});
				} else {
					listener.onFail(group, "No network connection");
				}
			} else Log.e(LOGTAG, "[CandyStore.purchaseContentWithStoreCurrency] Content is null!");
		} else Log.e(LOGTAG, "[CandyStore.purchaseContentWithStoreCurrency] Listener is null!");
	}
	
	/**
	 * Purchase a {@link PCContentGroup} by In-App billing from the billing provider, 
	 * once the {@link PCContentGroup} has been validated and all its {@link PCContent}
	 * are enqueued for download automatically.
	 * <pre>
	 * Notes:
	 * Before you call this method for in-app purchases, please make sure the payment 
	 * service is ready {@link #paymentServiceReady()}. However, a successful callback
	 * does not automatically mean the content group is successfully purchased. A 
	 * validation check is needed to guarantee that the purchase has not gone thru 
	 * fraudulent channels.
	 * 
	 * In order to do this, we ask our server to validate the purchase details and 
	 * inform us about the result.
	 * 
	 * As such, please ensure that there will be sufficient feedback given to the users
	 * during the process in case of unexpected fall-outs. All unsuccessful purchases
	 * should be handled accordingly.
	 * </pre>
	 */
	public final void purchaseContentGroupWithInAppBilling(
			final Activity activity, 
			final PCContentGroup group, 
			final PurchaseContentGroupWithInAppBillingListener listener) {
		PCLogger.d(LOGTAG, "[CandyStore.purchaseContentGroupWithInAppBilling]");
		
		if (listener == null || group == null) {
			Log.e(LOGTAG, "[CandyStore.purchaseContentGroupWithInAppBilling] Null params detected!");
			return;
		} 
		
		// When the helper is missing or not set up, this returns without any callback. Callers
		// should check paymentServiceReady() first.
		if (paymentHelper == null || !paymentHelper.isSetupDone()) {
			return;
		}
		
		// The group's purchase option must equal the helper's service type. For example, a group
		// sold through another provider is rejected here before any payment UI opens.
		if (!group.getPurchase_option().equals(paymentHelper.serviceType())) {
			Log.w(LOGTAG, "[CandyStore.purchaseContentGroupWithInAppBilling] " +
					"\nInvalid purchase option requested: " + group.getPurchase_option() +
					"\nSupported payment option: " + paymentHelper.serviceType() +
					"\nContent Group ID: " + group.getContent_group_id() +
					"\nProduct ID: " + group.getVendor_id());
			listener.onFail(group, "Payment service not available");
			return;
		}
		
		if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
			listener.onFail(group, "No network connection");
			return;
		}
		
		paymentHelper.purchaseContentGroup(
				activity, 
				group.getVendor_id(), 
				new IPaymentHelper.PurchaseContentGroupListener() {
					/** @override */
					@Override
					public void onPurchaseContentGroupSuccess(
							ProductDetails productDetails,
							String transactionID, 
							Object data, 
							Date transactionDate, 
							String transactionSignature) {
						PCLogger.d(LOGTAG, "Purchase content group success!");
						PCLogger.d(LOGTAG, productDetails.toString());
						PCLogger.d(LOGTAG, "Transaction ID: " + transactionID);
						PCLogger.d(LOGTAG, "Receipt: " + data); // Receipt
						PCLogger.d(LOGTAG, "Transaction Date: " + transactionDate);
						PCLogger.d(LOGTAG, "Transaction Signature: " + transactionSignature);
						
						// POST validate in app billing purchase request to CandyStore server
						client.validateContentGroupPurchase(
								group, 
								productDetails, 
								transactionID, 
								data, 
								transactionDate, 
								transactionSignature, 
								new CandyStoreClient.ValidateContentGroupPurchaseListener() {
							/** @override */
							@Override
							public void onValidateContentGroupPurchaseSuccess(
									PCContentGroup validatedGroup, 
									boolean validTransaction) {
								PCLogger.d(LOGTAG, "Validate content group purchase success!");
								PCLogger.d(LOGTAG, "content group: " + validatedGroup);
								PCLogger.d(LOGTAG, "valid transaction: " + validTransaction);
								
								// Downloads come from the group returned by the server, not the
								// group the caller passed in.
								if (validTransaction) {
									PicoContentManager.getInstance().enqueueContentsForDownload(
											validatedGroup.getContents(), 
											downloadContentsListener, 
											validatedGroup.getContent_group_id());
									
									listener.onSuccess(validatedGroup, "Purchase successful!");
								} else {
									// Failures always report the caller's original group, so the
									// listener can match it to its request.
									listener.onFail(group, "Purchase failed validation!");
								}
							}
							/** @override */
							@Override
							public void onValidateContentGroupPurchaseFail(PCContentGroup validatedGroup, VolleyError error) {
								listener.onFail(group, "Purchase cannot be validated!");
							}
						});
					}
					/** @override */
					@Override
					public void onPurchaseContentGroupFail(String sku, int reason) {
						Log.e(LOGTAG, "Purchase content group failed!");
						Log.e(LOGTAG, "sku: " + sku);
						Log.e(LOGTAG, "error code: " + reason);
						listener.onFail(group, "Purchase failed!");
					}
				});
	}
	
	/**
	 * Gift a {@link PCContentGroup} by currency from the store.
	 */
	public final void giftContentGroupWithStoreCurrency(
			final PCContentGroup group,
			final GiftContentGroupWithStoreCurrencyListener listener) {
		PCLogger.d(LOGTAG, "[CandyStore.giftContentGroupWithStoreCurrency]");
		if (listener != null && group != null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// Only the server's result is forwarded to the listener. When offline, no callback
				// is made.
				client.giftContentGroupWithStoreCurrency(group, new CandyStoreClient.GiftContentGroupWithStoreCurrencyListener() {
					/** @override */
					@Override
					public void onSuccess(PCContentGroup contentGroup, String recipientName, String message) {
						listener.onSuccess(contentGroup, recipientName, message);
					}
					/** @override */
					@Override
					public void onFail(PCContentGroup contentGroup, String message) {
						listener.onFail(contentGroup, message);
					}
				});
			}
		}
	}
	
	private void setupIABHelper() {
		// Skips when no helper is installed or setup has already finished, which keeps repeated
		// pings from setting it up twice.
		if (paymentHelper == null || paymentHelper.isSetupDone()) {
			return;
		}
		PCLogger.d(LOGTAG, "[CandyStore.setupIABHelper]");
		// Without store info there are no SKUs to query, so setup waits for a later successful
		// fetch.
		if (storeInfo == null) {
			Log.w(LOGTAG, "Warning! Store info is null, unable to proceed.");
			return;
		}
		
		// The SKU list is fixed from the store info at setup time. Store info fetched later does
		// not change what is queried.
		final List<String> skus = Arrays.asList(storeInfo.availableVendorIds());
		paymentHelper.setup(new IPaymentHelper.SetupDoneListener() {
			/** @override */
			@Override
			public void onSetupSuccess() {
				PCLogger.d(LOGTAG, "Querying inventory with following SKUs:\n" + skus);
				// Any exception from the inventory query is routed to the fail callback rather
				// than escaping the setup callback.
				try {
					paymentHelper.queryInventory(skus, queryInventoryListener);
				} catch (Exception e) {
					e.printStackTrace();
					queryInventoryListener.onQueryInventoryFail();
				}
			}
			/** @override */
			@Override
			public void onSetupFail(int errorCode, String errorDesc) {
				// do nothing
			}
		});
	}
	
	IPaymentHelper.QueryInventoryListener queryInventoryListener = new IPaymentHelper.QueryInventoryListener() {
		/** @override */
		@Override
		public void onQueryInventorySuccess(Map<String,ProductDetails> info) {
			// This stays null until an inventory query succeeds. A failed query leaves any earlier
			// result in place.
			storeInventoryProducts = info;
			PCLogger.d(LOGTAG, "Query inventory success, products: " + info.toString());
		}
		/** @override */
		@Override
		public void onQueryInventoryFail() {
		}
	};
	
	/**
	 * Try to get the latest product + content info of the entire store
	 */
	private void fetchInfoFromServer() {
		PCLogger.d(LOGTAG, "[CandyStore.fetchInfoFromServer]");
		// When offline, failure is reported synchronously through onFetchStoreInfoFail(), which
		// also clears _pinging and _connected.
		if (PicoNetworkManager.getInstance().isConnectedToNetwork() && client != null) {
			PCLogger.d(LOGTAG, "[CandyStore.fetchInfoFromServer] fetching");
			client.fetchStoreInfo(this);
		} else {
			PCLogger.d(LOGTAG, "[CandyStore.fetchInfoFromServer] failed");
			onFetchStoreInfoFail();
		}
	}
	
	private static final String LOGTAG = "LorlaToAndroidSDK";
	
	/**
	 * @see CandyStoreClient.GiftContentGroupWithStoreCurrencyListener
	 */
	public interface GiftContentGroupWithStoreCurrencyListener {
		/**
		 * callback when the content group is successfully gifted
		 */
		public void onSuccess(PCContentGroup group, String friendsName, String message);
		
		/**
		 * callback when failed to gift the content group
		 */
		public void onFail(PCContentGroup group, String message);
	}
	
	/**
	 * <pre>
	 * Supported In-App billing service type
	 * 
	 * GOOGLE_IAB - Google Play ({@link GooglePaymentHelper})
	 * </pre>
	 */
	public enum PaymentServiceType {
		UNKNOWN,
		GOOGLE_IAB,
	}
	
	/**
	 * @see CandyStore#purchaseContentGroupWithInAppBilling(Activity, PCContentGroup, PurchaseContentGroupWithInAppBillingListener)
	 */
	public interface PurchaseContentGroupWithInAppBillingListener {
		/**
		 * called when successfully purchase this content group
		 */
		public void onSuccess(PCContentGroup group, String message);
		
		/**
		 * called when failed to complete purchase of specified content group
		 * @param failedContentGroup the {@link PCContentGroup} failed to purchase
		 * @param reason message
		 */
		public void onFail(PCContentGroup failedContentGroup, String reason);
	}
	
	/**
	 * @see CandyStore#purchaseContentGroupWithStoreCurrency(PCContentGroup, PurchaseContentGroupWithStoreCurrencyListener)
	 */
	public interface PurchaseContentGroupWithStoreCurrencyListener extends CandyStoreClient.PurchaseContentGroupListener {
		
	}
	
	/**
	 * @see CandyStore#purchaseContentWithStoreCurrency(PCContent, PurchaseContentWithStoreCurrencyListener)
	 */
	public interface PurchaseContentWithStoreCurrencyListener extends CandyStoreClient.PurchaseContentListener {
		
	}
	
	/**
	 * @see CandyStore#purchaseCurrency(Activity, ProductDetails, PurchaseCurrencyListener)
	 */
	public interface PurchaseCurrencyListener extends IPaymentHelper.PurchaseCurrencyListener {

	}
}
