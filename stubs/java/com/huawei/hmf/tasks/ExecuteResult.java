// Stand-in for com.huawei.hmf.tasks.ExecuteResult of Huawei's HMF tasks library (not served on
// Maven Central): only the member the code calls, cancel().
package com.huawei.hmf.tasks;

public interface ExecuteResult<TResult> {
    void cancel();
}
