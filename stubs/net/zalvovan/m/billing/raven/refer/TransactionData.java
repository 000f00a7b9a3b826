// Stand-in for the billing library's transaction check request.
package net.zalvovan.m.billing.raven.refer;

public class TransactionData {

  final String storeType;
  final String gameCode;
  final String transactionId;

  public TransactionData(String storeType, String gameCode, String transactionId) {
    this.storeType = storeType;
    this.gameCode = gameCode;
    this.transactionId = transactionId;
  }
}
