/*
 * Pairs a balance with one page of Invoice records in a PageToken, whose token marks the next
 * page.
 */
package com.dratavia.poststation.api.vo;

import com.dratavia.poststation.api.common.model.PageToken;

import java.math.BigDecimal;

public class InvoiceVO {
    private BigDecimal balance;
    /**
     * The page, and its fields and list, are null until set.
     */
    private PageToken<Invoice> page;

    public BigDecimal getBalance() {
        return this.balance;
    }

    public PageToken<Invoice> getPage() {
        return this.page;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setPage(PageToken<Invoice> page) {
        this.page = page;
    }
}
