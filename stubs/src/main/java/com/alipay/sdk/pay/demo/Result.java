// Stand-in for the Alipay demo's Result: reads resultStatus out of "resultStatus={..};memo={..};result={..}".
package com.alipay.sdk.pay.demo;

public class Result {
    public String resultStatus;

    public Result(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
            }
        }
    }
}
