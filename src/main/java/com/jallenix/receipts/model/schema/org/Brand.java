/*
 * A brand carries only the name it inherits from Thing.
 */
package com.jallenix.receipts.model.schema.org;

public class Brand extends Thing{
}
