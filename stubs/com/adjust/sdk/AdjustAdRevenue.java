/* Stand-in for the Adjust SDK (not served here; its server can't be reached): it records what is tracked and holds no attribution until one is handed in. See the README. */
package com.adjust.sdk;

public class AdjustAdRevenue {
    public final String source;
    public Double revenue = null;
    public String currency = null;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
