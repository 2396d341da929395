// Stand-in for Huawei HMS Scan Kit's com.huawei.hms.ml.scan.HmsScan (not served on Maven Central):
// one scan result, with the member the code calls.
package com.huawei.hms.ml.scan;

public class HmsScan {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
