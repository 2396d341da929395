/*
 * Holds one page of a token-paged query result: the page size, the token for the next page, the
 * query key, the sort direction and the items of type T. It is a plain bean with no logic; fields
 * keep Java defaults until set.
 */
package com.dratavia.poststation.api.common.model;

import java.util.List;

/**
 * 封装的分页信息.
 */
public class PageToken<T> {

    /**
     * 每页请求的大小.
     */
    private int size;
    /**
     * 下一个页面的标记.
     */
    private String token;
    /**
     * 当前分页查询的key.
     */
    private String key;
    /**
     * 当前分页查询是否降序.
     */
    private Integer desc;
    /**
     * 结果集.
     */
    private List<T> list;

    /**
     * Boxed Integer, so null when unset, unlike size, which defaults to 0.
     */
    public Integer getDesc() {
        return desc;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null until set, so callers cannot assume an empty list.
     */
    public List<T> getList() {
        return list;
    }

    public int getSize() {
        return size;
    }

    public String getToken() {
        return token;
    }

    public void setDesc(Integer desc) {
        this.desc = desc;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
