// Stand-in for the TalkingData SDK's TDProfile (analytics service not rebuilt): the account types.
package com.tendcloud.tenddata;

public class TDProfile {
    public enum ProfileType {
        ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, WEIXIN
    }
}
