/*
 * Names of the fields that an address hash contract can combine.
 */
package com.jallenix.receipts.model.hash;

public enum AddressHashField {
    FIRST_NAME,
    LAST_NAME,
    ADDRESS,
    CITY,
    STATE,
    ZIP
}
