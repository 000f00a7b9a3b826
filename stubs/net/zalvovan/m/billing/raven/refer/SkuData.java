// Stand-in for the billing library's product list request.
package net.zalvovan.m.billing.raven.refer;

public class SkuData {

  final String storeType;
  final String gameCode;
  final String productIdList;

  public SkuData(String storeType, String gameCode, String productIdList) {
    this.storeType = storeType;
    this.gameCode = gameCode;
    this.productIdList = productIdList;
  }
}
