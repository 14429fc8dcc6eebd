/*
 * Gson-mapped holder of four string fields, ak1 to ak4, each with a plain getter and setter and no
 * checks. StorageCredentials nests one of these.
 */
package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

public class Storage {

    @Expose
    private String ak1;
    @Expose
    private String ak2;
    @Expose
    private String ak3;
    @Expose
    private String ak4;

    public String getAk1() {
        return ak1;
    }

    public void setAk1(String ak1) {
        this.ak1 = ak1;
    }

    public String getAk2() {
        return ak2;
    }

    public void setAk2(String ak2) {
        this.ak2 = ak2;
    }

    public String getAk3() {
        return ak3;
    }

    public void setAk3(String ak3) {
        this.ak3 = ak3;
    }

    public String getAk4() {
        return ak4;
    }

    public void setAk4(String ak4) {
        this.ak4 = ak4;
    }

}
