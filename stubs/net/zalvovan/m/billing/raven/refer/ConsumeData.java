// Stand-in for the billing library's consume request: all held transactions, or the comma-separated ids.
package net.zalvovan.m.billing.raven.refer;

public class ConsumeData {

  final boolean isAll;
  final String transactionIds;

  public ConsumeData(boolean isAll, String transactionIds) {
    this.isAll = isAll;
    this.transactionIds = transactionIds;
  }
}
