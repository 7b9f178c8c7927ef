package com.zalrato.parents.models;

import java.io.Serializable;

/**
 * Registration data plus the token the user received by e-mail (loginEmailService.validateToken);
 * travels to the token screen as the "data" extra.
 */
public final class DELoginEmailToken implements Serializable {
    private String email = "";
    private String password = "";
    private String registerCode = "";
    private String DEToken = "";

    // Email - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // Password - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // Register Code - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    // DEToken - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getDEToken() {
        return DEToken;
    }

    public void setDEToken(String DEToken) {
        this.DEToken = DEToken;
    }
}
