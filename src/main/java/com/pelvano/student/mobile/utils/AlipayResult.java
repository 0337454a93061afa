/*
 * Holds one raw payment result string and, once parseResult or parse runs, its status, result and
 * memo parts. The getters return null before parsing and for any part that is missing. Parsing
 * splits on semicolons and takes each part's text between "key={" and its last "}".
 */
package com.pelvano.student.mobile.utils;

import android.text.TextUtils;

/**
 * The result string that Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};result={...};memo={...}. parseResult splits it into its three parts.
 */
public class AlipayResult {
    private String rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with "result". In the
            // other order the status would land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
    }

    /** Same as parseResult. */
    public void parse() {
        parseResult();
    }

    // key={value} -> value
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        // lastIndexOf keeps braces that are inside the value. For example, "result={a{b}}" has its
        // prefix end at 8 and its last brace at 12, giving "a{b}".
        int end = content.lastIndexOf("}");
        // An empty value such as "memo={}" has its end equal to the value start and yields "".
        // Null comes only when no closing brace follows the prefix.
        if (end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Prints the parts in a different order from the raw string, and any part that is unset
        // prints as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
