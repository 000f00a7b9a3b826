// Stand-in for the billing library's listener for a transaction check.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.IAPResult;

public interface OnFraudListener {
  void onFraud(IAPResult result);
}
