/*
 * Stand-in for the platform core's order, as the game places it; the core is not part of this
 * project.
 */
package com.galtalix.platform.core.pay;

public class PayInfo {
    private final String gameOrderNO;
    private final String productName;
    private final String productDesc;
    private final double price;

    public PayInfo(String gameOrderNO, String productName, String productDesc, double price) {
        this.gameOrderNO = gameOrderNO;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
    }

    public String getGameOrderNO() {
        return gameOrderNO;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public double getPrice() {
        return price;
    }
}
