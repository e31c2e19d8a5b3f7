/*
 * Year record filled by Gson; anyo is read from JSON, but only id has a getter.
 */
package com.valtevel.lupe.models;

import com.google.gson.annotations.SerializedName;

public class Year {

    @SerializedName("anyo")
    private String anyo;

    @SerializedName("id")
    private Long id;

    /* Public */

    public Long getId() {
        return id;
    }

}
