/*
 * Pulls one node's text out of XML with a regular expression: the content of the first
 * <node>...</node> pair, or "" when there is none.
 */
package com.fenvivo.ilikehdtv4;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleXml
{
    public static String getNodeValue(String xml, String node) {
        Pattern pattern;
        Matcher matcher;
        String res = "";

        try {
            pattern = Pattern.compile("\\<" + node + "\\>(.*?)\\</" + node + "\\>");
            matcher = pattern.matcher(xml);
            // When find fails, group throws IllegalStateException, caught below so that res stays
            // "".
            matcher.find();
            res = matcher.group(1);
        }catch(IllegalStateException e){
            Log.e("SimpleXml", "node not found!");
        }
        return res;
    }
}
