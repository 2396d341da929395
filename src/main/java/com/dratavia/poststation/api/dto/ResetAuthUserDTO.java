package com.dratavia.poststation.api.dto;

/**
 * Body of api/user/reset-pwd: the same fields as sign-up (phone, SMS code, encrypted password).
 */
public class ResetAuthUserDTO extends SignUpUserDTO {
}
