/*
 * Builds an Alipay login URL signed with MD5. getParameter and getReturnUrl both pick the app or
 * debug variant from the same debug flag. getAlipayLoginUrl hashes the chosen parameter string
 * with the key appended and joins the gateway address, the sign and the query fragments. Every
 * fragment constant carries its own leading '&', so they concatenate directly; only sign lacks
 * one, because it follows the gateway's '?'.
 */
package com.tordevan.base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AlipayLoginUtils {
    public static String Gateway_URL = "https://mapi.alipay.com/gateway.do?";
    public static String return_url = "&return_url=http%3A%2F%2F203.0.113.10%3A8085%2Fopen%2Falipay_login%2Freturn_url";
    public static String return_url_app = "&return_url=http%3A%2F%2Fapp.shop.example%2Fopen%2Falipay_login%2Freturn_url";
    public static String sign = "sign=";
    //merchant's pid
    public static String partner = "&partner=YOUR_PARTNER_ID";
    public static String _input_charset = "&_input_charset=utf-8";
    public static String sign_type = "&sign_type=MD5";
    public static String target_service = "&target_service=user.auth.quick.login";
    public static String service = "&service=alipay.auth.authorize";

    /**
     * The same fields as the URL fragments, with return_url left unencoded and keys in
     * alphabetical order; this string is what gets hashed, not the URL that is sent.
     */
    public static String parameter = "_input_charset=utf-8" + partner+"&return_url=http://203.0.113.10:8085/open/alipay_login/return_url"+service+target_service;
    public static String parameter_app = "_input_charset=utf-8" + partner+"&return_url=http://app.shop.example/open/alipay_login/return_url"+service+target_service;

    public static String getAlipayLoginUrl() {
        // The key is appended straight after the last parameter, with no separator, before
        // hashing.
        String AlipayLoginSign = Md5(getParameter() + "YOUR_ALIPAY_KEY");
        String signed = sign + AlipayLoginSign;
        StringBuilder URL = new StringBuilder();
        URL.append(Gateway_URL).append(signed).append(target_service).append(sign_type)
                .append(service).append(partner).append(getReturnUrl()).append(_input_charset);
        return URL.toString();
    }


    public static String getReturnUrl()
    {
        // Must agree with getParameter: both select the app variant when debug mode is off, so the
        // signed return URL matches the one sent.
        return  !Debuger.getDebugMode()?return_url_app:return_url;
    }

    public static  String getParameter()
    {
        return  !Debuger.getDebugMode()?parameter_app:parameter;
    }


    /**
     * Gives lowercase hex, two digits per digest byte. Bytes come from the platform default
     * charset; an empty string is returned if MD5 is unavailable.
     */
    public static String Md5(String sourceStr) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // A signed byte is moved into 0..255 and padded below 16, so -1 becomes 255 → "ff"
                // and 10 becomes "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }
}
