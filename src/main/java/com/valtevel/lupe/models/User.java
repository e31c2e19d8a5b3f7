/*
 * Holds one boxed id behind a getter with no setter.
 */
package com.valtevel.lupe.models;

public class User {

    private Long id;

    /* Getters */

    public Long getId() {
        return id;
    }
}
