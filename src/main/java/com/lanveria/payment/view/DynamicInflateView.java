package com.lanveria.payment.view;

/**
 * A goods view inflated at run time; Thirdpayment keeps a field of this type but no pay mode builds one.
 */
public class DynamicInflateView {
}
