/*
 * Bridges Unity to the zalvovan in-app billing library for the Google Play store: initialisation,
 * product list, purchase, pending transactions, consumption and fraud checks. Most requests are
 * posted to Common's handler and pass one of the listener fields below. Those listeners turn
 * results into JSON strings sent with UnitySendMessage to "Plugin Callback Object". The listeners
 * share purchasedItems_: a pending-transaction or purchase result replaces it, and a successful
 * consume reports its transaction ids and then clears it. AntiFraud refuses to run until InitIAP
 * has been called, and InitIAP and RequestSkuList act only on their first call.
 */
package com.cynovia.unityplugins;

import android.os.Handler;

import com.zalvovan.Configuration;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanSIAP {

  /**
   * Set on the calling thread, before the posted createIAP call has run.
   */
  private static boolean m_isInit = false;
  /**
   * Never reset, so any later call, even with a different product list, is ignored for the life of
   * the process.
   */
  private static boolean m_isSkuListRequested = false;
  private static final String CURRENT_BILLING_STORE_TYPE = "googleplay";
  /**
   * Holds the transactions from the latest pending-transaction or purchase result. The consume
   * listener reads it and then sets it to null, which makes Consume drop requests until the next
   * result.
   */
  private static List<Purchase> purchasedItems_ = new ArrayList<>();
  private static PurchaseData m_purchaseData;

  static {
    Log.Print("Created UnityPluginZalvovanSIAP.");
    Common.addActivityHandler(UnityPluginZalvovanSIAP.class);
  }

  public static void onDestroy() {

  }

  /**
   * isTest selects both the library's test mode and the zone: "dev" when true, "real" when false.
   */
  public static void InitIAP(boolean isTest) {
    if (m_isInit) return;
    m_isInit = true;

    Log.Print("InitIAP");
    Handler handler = Common.getHandler();
    handler.post(() -> {
      IAP.createIAP(CURRENT_BILLING_STORE_TYPE, isTest);
      IAP.setZone(isTest ? "dev" : "real");
    });
  }

  public static void RequestSkuList(String productIdList) {
    if (m_isSkuListRequested) return;
    m_isSkuListRequested = true;

    Handler handler = Common.getHandler();
    handler.post(() -> {
      String gamecode = Configuration.getGameCode();
      // productIdList is passed unchanged as a single string, together with the game code from
      // Configuration.
      SkuData skuData = new SkuData(CURRENT_BILLING_STORE_TYPE, gamecode, productIdList);
      IAP.skuList(UnityPlayer.currentActivity, skuData, skuListener);
    });
  }

  public static void GetRemainTransactions() {
    Handler handler = Common.getHandler();
    handler.post(() -> {
      Log.Print("GetRemainTransactions");
      try {
        IAP.getRemainTransactions(UnityPlayer.currentActivity, remainListener);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  public static void Purchase(String itemId, String userPayload) {
    Handler handler = Common.getHandler();

    handler.post(() -> {
      m_purchaseData = new PurchaseData(
              itemId,
              "zalvovan",
              userPayload
      );

      Log.Print("Purchase : " + m_purchaseData.toJSONString());
      IAP.purchase(UnityPlayer.currentActivity, m_purchaseData, purchaseListener);
    });
  }

  public static void Consume(boolean isAll, String transactionIds) {
    Handler handler = Common.getHandler();

    handler.post(() -> {
      // After a successful consume this is null until a new pending-transaction or purchase result
      // arrives. In that case the request is dropped and no OnConsume message is sent.
      if (purchasedItems_ == null) {
        return;
      }

      if (transactionIds == null) {
        return;
      }

      Log.Print(transactionIds);

      // The consume acts on the caller's transactionIds, not on purchasedItems_; that list only
      // shapes the OnConsume reply.
      ConsumeData consumeData = new ConsumeData(isAll, transactionIds);
      IAP.consumeItems(UnityPlayer.currentActivity, consumeData, consumeListener);

    });
  }

  /**
   * When the result succeeds and the list is non-empty, sends OnGetProducts an array with itemid,
   * localcurrency, price, currencysymbol and dispamount per item. Otherwise it sends a one-element
   * array with errorcode and errormessage, and this also happens for a successful result with an
   * empty list.
   */
  private static final OnSkuListener skuListener = (result, list) -> {
    Log.Print("onSkuList:" + result.isSuccess());
    if (result.isSuccess() == true && list != null && list.size() > 0) {
      JSONArray jsonArray = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
        IAPSku sku = list.get(i);

        JSONObject json = new JSONObject();
        try {
          json.put("itemid", sku.getItemId());
          json.put("localcurrency", sku.getCurrencyCd());
          json.put("price", sku.getAmount());
          json.put("currencysymbol", sku.getCurrencySymbol());
          json.put("dispamount", sku.getDispAmount());
          jsonArray.put(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      Log.Print("onQueryInventoryFinished:" + jsonArray.toString());

      String strJson = jsonArray.toString();
      UnityPlayer.UnitySendMessage("Plugin Callback Object",
              "OnGetProducts", strJson);
    }
    else {
      JSONArray jsonArray = new JSONArray();
      JSONObject json = new JSONObject();
      try {
        json.put("errorcode", String.valueOf(result.getResponse()));
        json.put("errormessage", result.getMessage());
        jsonArray.put(json);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      String strJson = jsonArray.toString();
      UnityPlayer.UnitySendMessage("Plugin Callback Object",
              "OnGetProducts", strJson);
    }
  };

  private static final OnGetRemainTransactionsListener remainListener = (result, list) -> {
    if (result.isSuccess()) {
      // The list is replaced on every success, so a success with a null list also discards earlier
      // purchases before sending an empty string.
      purchasedItems_ = null;
      purchasedItems_ = new ArrayList<>();

      if (list != null) {
        purchasedItems_.addAll(list);
        processRemainTransactions(false);
      } else {
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
      }
    } else {
      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
    }
  };

  /**
   * A success with a null purchase leaves the list empty. processRemainTransactions then sends an
   * empty string on OnGetRemainTransactions rather than calling OnPurchase.
   */
  private static final OnPurchaseListener purchaseListener = (result, purchase) -> {
    if (result.isSuccess()) {
      purchasedItems_ = null;
      purchasedItems_ = new ArrayList<>();
      if (purchase != null) {
        purchasedItems_.add(purchase);
      }

      processRemainTransactions(true);
    } else {
      Log.Print("purchaseError:" + result.getMessage());

      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", Integer.toString(result.getResponse()));
    }
  };

  /**
   * The purchase flag chooses OnPurchase or OnGetRemainTransactions. The reply joins each
   * Purchase's toJSONString with commas inside brackets, so two purchases give "[{...},{...}]". A
   * null or empty list always sends an empty string on OnGetRemainTransactions, whatever the flag.
   */
  private static void processRemainTransactions(boolean purchase) {
    List<Purchase> purchaseList = purchasedItems_;
    if ((purchaseList != null) && (!purchaseList.isEmpty())) {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      for (int i = 0; i < purchasedItems_.size(); i++) {
        if (i != 0) {
          builder.append(",");
        }
        builder.append(purchasedItems_.get(i).toJSONString());
      }
      builder.append("]");
      if (purchase) {
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchase", builder.toString());
      } else {
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", builder.toString());
      }
    } else {
      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
    }
  }

  /**
   * On success, reports every non-null entry of purchasedItems_ as {"transactionId":"<decimal>"},
   * whichever ids were actually consumed, and then clears the list. A null result, a failure or a
   * null list sends an empty string instead.
   */
  private static final OnConsumeItemsListener consumeListener = result -> {
    if (result != null && result.isSuccess() && purchasedItems_ != null) {
      JSONArray tidJsonArray = new JSONArray();
      for (int i = 0; i < purchasedItems_.size(); i++) {

        JSONObject tidJsonObject = new JSONObject();
        Purchase p = purchasedItems_.get(i);
        if (p != null) {
          try{
            tidJsonObject.put("transactionId", Long.toString(p.getTransactionId()));
          }catch (JSONException e){
            Log.PrintError(e.toString());
          }
          tidJsonArray.put(tidJsonObject);
        }

      }

      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", tidJsonArray.toString());
      // Once cleared, a second consume reply before the next fetch or purchase goes to the
      // empty-string branch.
      purchasedItems_ = null;
    } else {
      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
    }

  };

  /**
   * Runs directly on the calling thread instead of being posted to the handler like the other
   * requests.
   */
  public static void AntiFraud(String transactionId) {
    if (!m_isInit) {
      Log.Print("AntiFraud:: not init");
      return;
    }
    
    TransactionData transactionData = new TransactionData(CURRENT_BILLING_STORE_TYPE, Configuration.getGameCode(), transactionId);
    IAP.antiFraud(UnityPlayer.currentActivity, transactionData, fraudListener);
  }

  /**
   * The response code is sent as a decimal string to either the success or the failure method.
   */
  private static final OnFraudListener fraudListener = iapResult -> {
    String response = Integer.toString(iapResult.getResponse());
    if (iapResult.isSuccess()) {
      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnFraudResultSuccess", response);
    } else {
      UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnFraudResultFailed", response);
    }
  };
}
