// Stand-in for the billing library's product: id, currency, price and the price as shown.
package net.zalvovan.m.billing.raven.refer;

public class IAPSku {

  private final String itemId;
  private final String currencyCd;
  private final double amount;
  private final String currencySymbol;
  private final String dispAmount;

  public IAPSku(String itemId, String currencyCd, double amount, String currencySymbol, String dispAmount) {
    this.itemId = itemId;
    this.currencyCd = currencyCd;
    this.amount = amount;
    this.currencySymbol = currencySymbol;
    this.dispAmount = dispAmount;
  }

  public String getItemId() {
    return itemId;
  }

  public String getCurrencyCd() {
    return currencyCd;
  }

  public double getAmount() {
    return amount;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public String getDispAmount() {
    return dispAmount;
  }
}
