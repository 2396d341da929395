/*
 * Holds a list of per-brand counts and a total; the total is stored separately and is not computed
 * from the list here.
 */
package com.dratavia.poststation.api.vo;

import java.util.List;

public class PackBrandCountVO {
    private List<BrandGroupCount> list;
    private Integer total;

    public List<BrandGroupCount> getList() {
        return this.list;
    }

    public Integer getTotal() {
        return this.total;
    }

    public void setList(List<BrandGroupCount> list) {
        this.list = list;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
