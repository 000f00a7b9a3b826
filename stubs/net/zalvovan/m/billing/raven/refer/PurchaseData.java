// Stand-in for the billing library's purchase request: which item, from which store, with the caller's payload.
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

  final String itemId;
  final String storeName;
  final String userPayload;

  public PurchaseData(String itemId, String storeName, String userPayload) {
    this.itemId = itemId;
    this.storeName = storeName;
    this.userPayload = userPayload;
  }

  public String toJSONString() {
    try {
      return new JSONObject()
          .put("itemId", itemId)
          .put("storeName", storeName)
          .put("userPayload", userPayload)
          .toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
