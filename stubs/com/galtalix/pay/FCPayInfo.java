/*
 * Stand-in for the GaltaLix sign-in/pay SDK's order, which is not part of this project.
 */
package com.galtalix.pay;

public class FCPayInfo {
    private String gameOrderNO;
    private String productName;
    private String productDesc;
    private int fenPrice;

    public String getGameOrderNO() {
        return gameOrderNO;
    }

    public void setGameOrderNO(String gameOrderNO) {
        this.gameOrderNO = gameOrderNO;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getFenPrice() {
        return fenPrice;
    }

    public void setFenPrice(int fenPrice) {
        this.fenPrice = fenPrice;
    }
}
