// Stand-in for the billing library's listener for consuming transactions.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.IAPResult;

public interface OnConsumeItemsListener {
  void onConsumeItems(IAPResult result);
}
