package com.dratavia.poststation.api.dto;

/**
 * Body of api/user/reset-pwd.
 */
public class ResetAuthUserDTO {
    private String phone;
    private String code;
    private String auth;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
