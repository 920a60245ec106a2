/*
 * Turns a labelled money line from a receipt into a typed amount. get cleans the label to
 * lowercase letters and digits, then looks it up first in the per-parser mappings registered
 * through addMapping and then in the default table filled by the static block. It pairs the
 * resulting DollarType with the parsed value. Unknown labels raise a ParserException instead of
 * returning null. Each parser class gets its own concurrent map, so an override for one parser
 * never changes another parser's lookups.
 */
package com.jallenix.receipts.model;

import com.jallenix.receipts.ParserException;
import com.jallenix.receipts.helper.ParserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Represents a dollar total (charge, tax, shipping, etc.) which occurs on most receipts.
 */
public class DollarTotal {

    /**
     * Strips out non-alpha-numeric characters from the string passed in for mapping.
     */
    private static final Pattern KEY_CLEANER = Pattern.compile("[^a-z0-9]");

    /**
     * Base map containing all default DollarType mappings
     */
    private static final Map<String, DollarType> DOLLAR_TYPE_MAP = new HashMap<>();

    /**
     * Contains a DollarType mapping per parser.
     */
    private static final Map<Class<?>, Map<String, DollarType>> PARSER_DOLLAR_TOTAL_MAP = new ConcurrentHashMap<>();

    /**
     * Registers a label override for one parser class, and a later call with the same class and
     * key replaces the earlier type. The key is stored as given while get looks up the cleaned
     * form, so it only matches when already lowercase with nothing outside a-z and 0-9, e.g.
     * "tipamount", not "Tip Amount". Null keys or types are rejected by ConcurrentHashMap.
     */
    public static void addMapping(Class<?> clz, String key, DollarType actual) {
        // The check-then-put is locked so two threads registering a class's first mapping cannot
        // each create an inner map and lose entries; the put below runs unlocked because the inner
        // map is itself concurrent.
        synchronized (PARSER_DOLLAR_TOTAL_MAP) {
            if (!PARSER_DOLLAR_TOTAL_MAP.containsKey(clz)) {
                PARSER_DOLLAR_TOTAL_MAP.put(clz, new ConcurrentHashMap<String, DollarType>());
            }
        }
        PARSER_DOLLAR_TOTAL_MAP.get(clz).put(key, actual);
    }

    /**
     * The default table uses only SUBTOTAL, TICKET_COST, SHIPPING, TAX, FEE, CHARGE, TOTAL,
     * DISCOUNT, CREDIT and DONATION; the other types come only from addMapping or the constructor.
     */
    public enum DollarType {
        FEE,
        CHARGE,
        TAX,
        SHIPPING,
        TIP,
        FUEL,
        SURCHARGE,
        GIFT_CARD,
        DONATION,
        DISCOUNT,
        CREDIT,
        INSURANCE,

        /** any type of subtotal */
        SUBTOTAL,

        PACKAGE_COST,
        TICKET_COST,
        BASE_COST,
        TOTAL,
    }

    private Double dollar;
    private DollarType dollarType;

    public DollarTotal(DollarType dollarType, Double dollar) {
        this.dollarType = dollarType;
        this.dollar = dollar;
    }

    public DollarType getDollarType() {
        return dollarType;
    }

    public void setDollarType(DollarType dollarType) {
        this.dollarType = dollarType;
    }

    public Double getDollar() {
        return dollar;
    }

    public void setDollar(Double dollar) {
        this.dollar = dollar;
    }

    /**
     * A null class, a class with no registered map, or a key missing from that map all fall
     * through to the default table, which yields null when the key is unknown there too.
     */
    private static DollarType getDollarType(Class<?> clz, String key) {

        final DollarType dollarType;
        if(clz != null && PARSER_DOLLAR_TOTAL_MAP.containsKey(clz) && PARSER_DOLLAR_TOTAL_MAP.get(clz).containsKey(key)) {
            //first check parser specific mapping.
            dollarType = PARSER_DOLLAR_TOTAL_MAP.get(clz).get(key);
        } else {
            dollarType = DOLLAR_TYPE_MAP.get(key);
        }
        return dollarType;
    }

    public static DollarTotal get(String key, String value) {
        return get(null, key, value);
    }

    /**
     * key must be non-null because it is lowercased before cleaning; value is passed to
     * ParserUtil.dollarsToDouble untouched.
     */
    public static DollarTotal get(Class<?> clz, String key, String value) {
        // clean up the key before use: lowercase and strip non-alpha-numeric characters
        final String cleanKey = KEY_CLEANER.matcher(key.toLowerCase()).replaceAll("");

        // find dollar type for the key presented
        final DollarType dollarType = getDollarType(clz, cleanKey);

        // Example: "Estimated Sales Tax:" cleans to "estimatedsalestax" and resolves to TAX, while
        // "Tip" cleans to "tip", absent from the default table, so unless the parser registered it
        // the call throws here with the uncleaned key in the message.
        if (dollarType == null) throw new ParserException("dollar type not found for: " + key);

        return new DollarTotal(dollarType ,ParserUtil.dollarsToDouble(value));
    }

    @Override
    public String toString() {
        return dollar.toString();
    }

    static {
        // main subtotal fields
        DOLLAR_TYPE_MAP.put("subtotal", DollarType.SUBTOTAL);
        // Every key in this table is written in cleaned form, because get only ever looks up
        // cleaned labels. The table is filled during class initialization, before any static
        // method can read it.
        DOLLAR_TYPE_MAP.put("salessubtotal", DollarType.SUBTOTAL);
        DOLLAR_TYPE_MAP.put("ordersubtotal", DollarType.SUBTOTAL);
        DOLLAR_TYPE_MAP.put("itemsubtotal", DollarType.SUBTOTAL);

        // fare fields
        DOLLAR_TYPE_MAP.put("fare", DollarType.TICKET_COST);

        // main shipping fields
        DOLLAR_TYPE_MAP.put("shipping", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("shippingcharges", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("shippinghandling", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("shippingandhandling", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("deliveryservices", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("edeliveryservices", DollarType.SHIPPING);
        // Shipping surcharges are grouped under SHIPPING here, not SURCHARGE.
        DOLLAR_TYPE_MAP.put("shippingsurcharge", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("shippingsurcharges", DollarType.SHIPPING);
        DOLLAR_TYPE_MAP.put("freeshipping", DollarType.SHIPPING);

        // main tax fields
        DOLLAR_TYPE_MAP.put("tax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("salestax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("estimatedsalestax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("rentaltax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("statetax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("estimatedtax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("statelocaltaxes", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("excisetax", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("excisetaxes", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("taxesfees", DollarType.TAX);
        DOLLAR_TYPE_MAP.put("taxesfeescarrierimposedcharges", DollarType.TAX);

        // main fee fields
        DOLLAR_TYPE_MAP.put("servicefee", DollarType.FEE);
        DOLLAR_TYPE_MAP.put("commission", DollarType.FEE);
        DOLLAR_TYPE_MAP.put("handling", DollarType.FEE);
        DOLLAR_TYPE_MAP.put("september11thsecurityfee", DollarType.FEE);
        DOLLAR_TYPE_MAP.put("segmentfee", DollarType.FEE);

        // main charge fields
        DOLLAR_TYPE_MAP.put("passengerfacilitycharge", DollarType.CHARGE);

        // main total fields
        DOLLAR_TYPE_MAP.put("total", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("salestotal", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("totalcharges", DollarType.TOTAL);
        // Lookup is by exact key, so "totalfare" gives TOTAL while "fare" above gives TICKET_COST.
        DOLLAR_TYPE_MAP.put("totalfare", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("ordertotal", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("estimatedtotal", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("grandtotal", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("totalaircost", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("totalhotelcost", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("estimatedcarcost", DollarType.TOTAL);
        DOLLAR_TYPE_MAP.put("totalamount", DollarType.TOTAL);

        // main discount fields
        DOLLAR_TYPE_MAP.put("discount", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("promotionalsavings", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("promotionsapplied", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("promocode", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("rewardsapplied", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("discountamount", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("shippingdiscount", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("couponsgiftcardsdiscounts",DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("promotiondiscountapplied",DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("totaldiscount", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("otherdiscounts", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("associatediscount", DollarType.DISCOUNT);
        DOLLAR_TYPE_MAP.put("orderlevelpromotion", DollarType.DISCOUNT);

        // main credit fields
        DOLLAR_TYPE_MAP.put("appliedcredit", DollarType.CREDIT);
        DOLLAR_TYPE_MAP.put("storecredit", DollarType.CREDIT);
        DOLLAR_TYPE_MAP.put("credit", DollarType.CREDIT);

        // main donation fields
        DOLLAR_TYPE_MAP.put("donation", DollarType.DONATION);
        DOLLAR_TYPE_MAP.put("donations", DollarType.DONATION);
    }
}
