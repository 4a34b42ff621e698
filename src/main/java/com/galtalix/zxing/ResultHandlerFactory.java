package com.galtalix.zxing;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures {@link ResultHandler}s based on a {@link Result} and the result of
 * {@link com.google.zxing.client.result.ResultParser#parseResult}.
 *
 * @see ResultHandler
 */
public final class ResultHandlerFactory {

  /**
   * Static factory only; never instantiated.
   */
  private ResultHandlerFactory() {
  }

  /**
   * @param activity activity spawning the handler
   * @param rawResult raw scan result
   * @return a {@link ResultHandler} encapsulating behavior and UI correct for the raw result
   */
  public static ResultHandler makeResultHandler(final Activity activity, final  Result rawResult) {
    // Parsing happens once here, so the handler receives both the parsed form and the raw result.
    final ParsedResult result = parseResult(rawResult);
    switch (result.getType()) {
      // There are no per-type branches: every parsed type, including unknown ones, ends up as a
      // TextResultHandler.
      default: /* every result type is handled as text */
        return new TextResultHandler(activity, result, rawResult);
    }
  }

  private static ParsedResult parseResult(final Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
