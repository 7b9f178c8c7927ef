package com.zalrato.parents.models;

/**
 * New e-mail user data typed on the register screen and sent to loginEmailService.registerNewUser.
 */
public final class DELoginEmailRegister {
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
