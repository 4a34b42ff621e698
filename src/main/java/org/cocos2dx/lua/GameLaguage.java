/*
 * Returns 1 to Lua when the default locale string is exactly zh_CN, otherwise 0.
 */
package org.cocos2dx.lua;

import java.util.Locale;

public class GameLaguage {
	public static int isChineseTradictional()
    {	
    	String language = Locale.getDefault().toString();

    	if(language.equals("zh_CN")){
        	return 1;
        }
    	
    	return 0;
    }
}
