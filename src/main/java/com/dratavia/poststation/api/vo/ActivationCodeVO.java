/*
 * Holds an activation code together with its lifetime in seconds.
 */
package com.dratavia.poststation.api.vo;

public class ActivationCodeVO {
    private String activationCode;
    /**
     * Boxed Long, so it is null when unset; unbox it only after a null check.
     */
    private Long expireSeconds;

    public String getActivationCode() {
        return this.activationCode;
    }

    public Long getExpireSeconds() {
        return this.expireSeconds;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setExpireSeconds(Long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }
}
