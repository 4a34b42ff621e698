/*
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge. There is no Lua VM here: a call is logged
 * under the tag "Cocos2dxLuaJavaBridge" as "name(value)", so that a run and a test see what Lua
 * was told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Always returns 0 here; the engine's bridge runs the Lua global function and returns its
     * result.
     */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        return 0;
    }
}
