package com.dc.angry.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格工具类
 */
public final class PriceUtil {

    private PriceUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The amount with two decimals, rounded half up, e.g. 4.99 gives "4.99" and 120 gives
     * "120.00".
     */
    public static String price(double amount) {
        // valueOf goes through Double.toString, so 2.675 gives "2.68", not the binary value's
        // "2.67". NaN or infinity throws NumberFormatException.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
