// Stand-in for the billing library's store: answers unpaid unless a test makes it pay; keeps its transactions in memory.
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.raven.IAPResult;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

/** Listeners are called synchronously, on the caller's thread. */
public final class IAP {

  private static String storeType;
  private static String zone;
  private static boolean pays;
  private static long lastTransactionId;
  private static final Map<String, IAPSku> products = new LinkedHashMap<>();
  /** Paid transactions not yet consumed, by id. */
  private static final Map<Long, Purchase> held = new LinkedHashMap<>();
  /** Every transaction id this store has made. */
  private static final Set<Long> made = new HashSet<>();

  private static final IAPResult NOT_INITIALIZED =
      new IAPResult(IAPResult.RESPONSE_NOT_INITIALIZED, "createIAP has not been called");

  private IAP() {}

  public static synchronized void createIAP(String storeType, boolean isTest) {
    IAP.storeType = storeType;
  }

  public static synchronized void setZone(String zone) {
    if (storeType == null) throw new IllegalStateException("createIAP has not been called");
    IAP.zone = zone;
  }

  public static synchronized String getZone() {
    return zone;
  }

  /** Answers every product the store has; there are none unless a test added them. */
  public static synchronized void skuList(Activity activity, SkuData data, OnSkuListener listener) {
    if (storeType == null) {
      listener.onSkuList(NOT_INITIALIZED, new ArrayList<>());
    } else if (products.isEmpty()) {
      listener.onSkuList(new IAPResult(IAPResult.RESPONSE_NO_PRODUCTS, "no products"), new ArrayList<>());
    } else {
      listener.onSkuList(new IAPResult(IAPResult.RESPONSE_OK, "ok"), new ArrayList<>(products.values()));
    }
  }

  public static synchronized void getRemainTransactions(Activity activity, OnGetRemainTransactionsListener listener) {
    if (storeType == null) {
      listener.onGetRemainTransactions(NOT_INITIALIZED, null);
    } else {
      listener.onGetRemainTransactions(new IAPResult(IAPResult.RESPONSE_OK, "ok"), new ArrayList<>(held.values()));
    }
  }

  public static synchronized void purchase(Activity activity, PurchaseData data, OnPurchaseListener listener) {
    if (storeType == null) {
      listener.onPurchase(NOT_INITIALIZED, null);
    } else if (!pays) {
      listener.onPurchase(new IAPResult(IAPResult.RESPONSE_NOT_PAID, "not paid"), null);
    } else if (!products.containsKey(data.itemId)) {
      listener.onPurchase(new IAPResult(IAPResult.RESPONSE_UNKNOWN_ITEM, "no such product: " + data.itemId), null);
    } else {
      long id = ++lastTransactionId;
      Purchase purchase = new Purchase(id, data.itemId, data.storeName, data.userPayload);
      made.add(id);
      held.put(id, purchase);
      listener.onPurchase(new IAPResult(IAPResult.RESPONSE_OK, "ok"), purchase);
    }
  }

  /** Succeeds when every id given is held (or isAll); only then are they consumed. */
  public static synchronized void consumeItems(Activity activity, ConsumeData data, OnConsumeItemsListener listener) {
    if (storeType == null) {
      listener.onConsumeItems(NOT_INITIALIZED);
      return;
    }
    if (data.isAll) {
      held.clear();
      listener.onConsumeItems(new IAPResult(IAPResult.RESPONSE_OK, "ok"));
      return;
    }
    List<Long> ids = new ArrayList<>();
    for (String part : data.transactionIds.split(",")) {
      String s = part.trim();
      if (s.isEmpty()) continue;
      Long id = parseId(s);
      if (id == null || !held.containsKey(id)) {
        listener.onConsumeItems(new IAPResult(IAPResult.RESPONSE_UNKNOWN_TRANSACTION, "not held: " + s));
        return;
      }
      ids.add(id);
    }
    held.keySet().removeAll(ids);
    listener.onConsumeItems(new IAPResult(IAPResult.RESPONSE_OK, "ok"));
  }

  public static synchronized void antiFraud(Activity activity, TransactionData data, OnFraudListener listener) {
    if (storeType == null) {
      listener.onFraud(NOT_INITIALIZED);
      return;
    }
    Long id = data.transactionId == null ? null : parseId(data.transactionId.trim());
    if (id != null && made.contains(id)) {
      listener.onFraud(new IAPResult(IAPResult.RESPONSE_OK, "ok"));
    } else {
      listener.onFraud(new IAPResult(IAPResult.RESPONSE_UNKNOWN_TRANSACTION, "not made by this store: " + data.transactionId));
    }
  }

  /** For tests only: puts a product in the store. */
  public static synchronized void addProductForTest(IAPSku sku) {
    products.put(sku.getItemId(), sku);
  }

  /** For tests only: makes purchases get paid (true) or not (false, the default). */
  public static synchronized void setPaysForTest(boolean paysForTest) {
    pays = paysForTest;
  }

  private static Long parseId(String s) {
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
