/*
 * Pairs an int drawable value with a title string, with an empty constructor leaving both at
 * defaults.
 */
package com.dalnoria.funpet.homepage.entity;

public class TitleBean {
    public int drawable;

    public String title;

    public TitleBean() {

    }

    public TitleBean(int drawable, String title) {
        this.drawable = drawable;
        this.title = title;
    }
}
