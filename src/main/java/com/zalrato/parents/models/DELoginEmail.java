package com.zalrato.parents.models;

/**
 * E-mail login data typed on the e-mail login screen and sent to loginEmailService.login.
 */
public final class DELoginEmail {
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

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }
}
