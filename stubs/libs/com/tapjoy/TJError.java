// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk, not served): the error type of the callbacks.
package com.tapjoy;

public class TJError {
}
