/*
 * Wraps a fixed string as an ICommonText and returns it from getCommonText.
 */
package com.tordevan.base;

public class CommonTextImpl implements ICommonText{

    public String text;

    public CommonTextImpl(String content){
        text = content;
    }

    @Override
    public String getCommonText() {
        return text;
    }
}
