// Stand-in for the billing library's result: a response code (0 is success) and a message.
package net.zalvovan.m.billing.raven;

public class IAPResult {

  public static final int RESPONSE_OK = 0;
  public static final int RESPONSE_NOT_INITIALIZED = 1;
  public static final int RESPONSE_NO_PRODUCTS = 2;
  public static final int RESPONSE_NOT_PAID = 3;
  public static final int RESPONSE_UNKNOWN_ITEM = 4;
  public static final int RESPONSE_UNKNOWN_TRANSACTION = 5;

  private final int response;
  private final String message;

  public IAPResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isSuccess() {
    return response == RESPONSE_OK;
  }

  public int getResponse() {
    return response;
  }

  public String getMessage() {
    return message;
  }
}
