package com.jallenix.receipts.model.hash;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each constant lists the address fields it combines, in the order passed to its constructor, and
 * getFields keeps that order.
 */
public enum AddressHashContract {
    // Acxiom contract 2 - Full name + full address
    ACXIOM_2(AddressHashField.FIRST_NAME,
            AddressHashField.LAST_NAME,
            AddressHashField.ADDRESS,
            AddressHashField.CITY,
            AddressHashField.STATE,
            AddressHashField.ZIP),
    // Acxiom contract 12 - Full name + ZIP code
    ACXIOM_12(AddressHashField.FIRST_NAME,
            AddressHashField.LAST_NAME,
            AddressHashField.ZIP),
    // Acxiom contract 14 - Full name + City + State
    ACXIOM_14(AddressHashField.FIRST_NAME,
            AddressHashField.LAST_NAME,
            AddressHashField.CITY,
            AddressHashField.STATE),
    // Acxiom contract 22 - Full name + State
    ACXIOM_22(AddressHashField.FIRST_NAME,
            AddressHashField.LAST_NAME,
            AddressHashField.STATE),
    // Acxiom contract 23 - Last name + City + State
    ACXIOM_23(AddressHashField.LAST_NAME,
            AddressHashField.CITY,
            AddressHashField.STATE),
    // Acxiom contract 24 - Last name + ZIP code
    ACXIOM_24(AddressHashField.LAST_NAME, AddressHashField.ZIP),
    // Acxiom contract 26 - Last name + Full address
    ACXIOM_26(AddressHashField.LAST_NAME,
            AddressHashField.ADDRESS,
            AddressHashField.CITY,
            AddressHashField.STATE,
            AddressHashField.ZIP);

    private final List<AddressHashField> fields;

    /**
     * Wraps the varargs array in a read-only list, so each constant's field set is fixed and any
     * add or remove on getFields throws UnsupportedOperationException.
     */
    private AddressHashContract(AddressHashField... fields) {
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public List<AddressHashField> getFields() {
        return fields;
    }
}
