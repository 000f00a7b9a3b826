// Stand-in for the billing library's listener for the paid, not yet consumed transactions.
package net.zalvovan.m.billing.raven.listener;

import java.util.List;
import net.zalvovan.m.billing.raven.IAPResult;
import net.zalvovan.m.billing.raven.Purchase;

public interface OnGetRemainTransactionsListener {
  void onGetRemainTransactions(IAPResult result, List<Purchase> purchases);
}
