/*
 * Login reply carrying the session token and the station record; it has only getters.
 */
package com.dratavia.poststation.api.vo;

/**
 * Reply of api/auth/login and api/user/sign-up. station is null once the station is approved.
 */
public class LoginVO {
    private String token;
    private Station station;

    public String getToken() {
        return token;
    }

    public Station getStation() {
        return station;
    }
}
