// Stand-in for the Umeng share SDK's UMWeb (share SDK not served here): a link to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
