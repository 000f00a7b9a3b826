// Stand-in for the billing library's purchase: one paid transaction made by the store.
package net.zalvovan.m.billing.raven;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

  private final long transactionId;
  private final String itemId;
  private final String storeName;
  private final String userPayload;

  public Purchase(long transactionId, String itemId, String storeName, String userPayload) {
    this.transactionId = transactionId;
    this.itemId = itemId;
    this.storeName = storeName;
    this.userPayload = userPayload;
  }

  public long getTransactionId() {
    return transactionId;
  }

  public String toJSONString() {
    try {
      return new JSONObject()
          .put("transactionId", transactionId)
          .put("itemId", itemId)
          .put("storeName", storeName)
          .put("userPayload", userPayload)
          .toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
