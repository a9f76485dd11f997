package com.dorronor.common.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** Money formats; the first character is the currency sign (callers draw it smaller). */
public class NumberFormatUtils {
    /** Two decimals: ¥12.50 */
    public static NumberFormat getInstance() {
        return new DecimalFormat("¥0.00");
    }

    /** Decimals only where needed: ¥12.5, ¥12 */
    public static NumberFormat getPriceFormat() {
        return new DecimalFormat("¥0.##");
    }
}
