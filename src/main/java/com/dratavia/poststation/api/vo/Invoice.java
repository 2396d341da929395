/*
 * Holds one invoice line: amount, brand key, logo and name, a count, a day string, Integer owner
 * and type codes, and a payment time.
 */
package com.dratavia.poststation.api.vo;

import java.math.BigDecimal;

public class Invoice {
    /**
     * BigDecimal keeps the amount exact; use compareTo rather than equals when comparing.
     */
    private BigDecimal amount;
    private String brandKey;
    private String brandLogo;
    private String brandName;
    private Integer count;
    /**
     * Kept as a String, separate from the numeric payAt, so no date parsing happens here.
     */
    private String day;
    /**
     * Integer code with no constants defined here; null when unset.
     */
    private Integer owner;
    /**
     * A Long with no unit stated in this class; convert it according to its source.
     */
    private Long payAt;
    private Integer type;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBrandKey() {
        return brandKey;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getBrandName() {
        return brandName;
    }

    public Integer getCount() {
        return count;
    }

    public String getDay() {
        return this.day;
    }

    public Integer getOwner() {
        return this.owner;
    }

    public Long getPayAt() {
        return payAt;
    }

    public Integer getType() {
        return type;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBrandKey(String brandKey) {
        this.brandKey = brandKey;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    public void setPayAt(Long payAt) {
        this.payAt = payAt;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
