/*
 * Holds one email string set at construction; it has no getter.
 */
package com.valtevel.lupe.models;

public class EmailHolder {
    private String email;

    public EmailHolder(String email) {
        this.email = email;
    }
}
