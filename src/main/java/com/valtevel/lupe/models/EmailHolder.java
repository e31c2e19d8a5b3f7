package com.valtevel.lupe.models;

/**
 * The email is set only at construction; no setter changes it.
 */
public class EmailHolder {
    private String email;

    public EmailHolder(String email) {
        this.email = email;
    }
}
