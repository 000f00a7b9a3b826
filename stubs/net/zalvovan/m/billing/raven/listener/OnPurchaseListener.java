// Stand-in for the billing library's listener for a purchase (purchase is null on failure).
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.IAPResult;
import net.zalvovan.m.billing.raven.Purchase;

public interface OnPurchaseListener {
  void onPurchase(IAPResult result, Purchase purchase);
}
