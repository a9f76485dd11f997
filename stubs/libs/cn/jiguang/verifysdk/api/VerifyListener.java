// Stand-in for JVerification's VerifyListener (SDK not served here).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
