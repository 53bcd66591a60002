package com.lanveria.payment.activity.web;

/**
 * A system-side process that the embedded pay web view may hand work to. Nothing sets one yet.
 */
public interface ISysProcess {
}
