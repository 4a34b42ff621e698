package com.galtalix.zxing;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * A base class for the handlers of a scan result: it holds the activity, the parsed result and the
 * raw result.
 */
public abstract class ResultHandler {

  private final Activity activity;
  private final ParsedResult result;
  private final Result rawResult;

  /**
   * Package-private, so only handlers in this package can extend it.
   */
  ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
    this.rawResult = rawResult;
  }

  public final ParsedResult getResult() {
    return result;
  }

  /**
   * The decoded result as given; the tests expect the same instance back.
   */
  public final Result getRawResult() {
    return rawResult;
  }

}
