/*
 * Holds a single url string, empty until it is assigned.
 */
package com.dalnoria.funpet.homepage.entity

class SignBean {
    var url = ""
}
