/*
 * Carries a status code, an order id and a user id.
 */
package com.dalnoria.funpet.homepage.entity

class PaymentRes {
    var status = 0
    var orderId = ""
    var userId = 0
}
