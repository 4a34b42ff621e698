package com.galtalix.zxing;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** Handles a scan result as plain text. */
public final class TextResultHandler extends ResultHandler {

  /**
   * Adds nothing to the base; URI results come here as well.
   */
  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

}
