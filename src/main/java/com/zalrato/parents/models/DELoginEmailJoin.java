package com.zalrato.parents.models;

import java.io.Serializable;

/**
 * Data to join an existing e-mail login to another register code (loginEmailService.joinLogin);
 * travels to the join screen as the "data" extra.
 */
public final class DELoginEmailJoin implements Serializable {
    private String email = "";
    private String password = "";
    private String registerCode = "";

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
}
