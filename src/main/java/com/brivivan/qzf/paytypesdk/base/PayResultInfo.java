/*
 * Serializable result record for one payment, read from an activity result's "payResultInfo" extra
 * and turned into JSON for the uni-app caller.
 */
package com.brivivan.qzf.paytypesdk.base;

import java.io.Serializable;

public class PayResultInfo implements Serializable {

    /**
     * Every field starts as an empty string, so an unset field reads as "" rather than null; a
     * record built with no setters reports funcCode "" and resultCode "".
     */
    private String funcCode = "";

    private String resultCode = "";

    private String failReason = "";

    private String exception = "";

    private String tokenId = "";

    public String getException() {
        return exception;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getFuncCode() {
        return funcCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    @Override
    public String toString() {
        // tokenId is left out of the text form, so it does not show when the record is printed or
        // logged.
        return "PayResultInfo{" +
                "funcCode='" + funcCode + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", failReason='" + failReason + '\'' +
                ", exception='" + exception + '\'' +
                '}';
    }
}
