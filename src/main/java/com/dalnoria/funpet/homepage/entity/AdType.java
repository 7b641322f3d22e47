/*
 * Holds a platform name with an on/off status flag.
 */
package com.dalnoria.funpet.homepage.entity;

public class AdType {

    public String platform;

    public boolean status;


    public boolean getStatus() {
        return status;
    }
}
