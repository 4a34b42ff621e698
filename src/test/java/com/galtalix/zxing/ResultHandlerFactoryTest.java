/*
 * Checks that ResultHandlerFactory wraps a QR scan in a TextResultHandler both for plain text and
 * for a link, with ZXing's parsed type telling the two apart and the raw Result kept as the very
 * same object.
 */
package com.galtalix.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerFactoryTest {

    @Test
    public void scansAreHandledAsParsedText() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The null arguments are the raw bytes and the result points, which parsing does not need
        // here.
        Result text = new Result("hello alliance", null, null, BarcodeFormat.QR_CODE);
        ResultHandler handler = ResultHandlerFactory.makeResultHandler(activity, text);
        assertTrue(handler instanceof TextResultHandler);
        assertEquals(ParsedResultType.TEXT, handler.getResult().getType());
        assertEquals("hello alliance", handler.getResult().getDisplayResult());
        // assertSame checks identity: the handler holds the Result it was given, not a copy.
        assertSame(text, handler.getRawResult());

        // A link parses as URI yet still gets a TextResultHandler.
        Result url = new Result("https://example.com/invite?id=7", null, null, BarcodeFormat.QR_CODE);
        handler = ResultHandlerFactory.makeResultHandler(activity, url);
        assertTrue(handler instanceof TextResultHandler);
        assertEquals(ParsedResultType.URI, handler.getResult().getType());
        assertEquals("https://example.com/invite?id=7", handler.getResult().getDisplayResult());
        assertSame(url, handler.getRawResult());
    }
}
