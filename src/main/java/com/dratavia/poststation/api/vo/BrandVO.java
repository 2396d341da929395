/*
 * Describes a brand in a list with its key, logo and name, plus an optional nested entry. Both the
 * outer class and ListBrandEntryVO implement Serializable, so the whole object can go through Java
 * serialization. entry is null until set.
 */
package com.dratavia.poststation.api.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class BrandVO implements Serializable {
    /**
     * The nested type must be Serializable too, or serializing a BrandVO with a non-null entry
     * throws NotSerializableException.
     */
    private ListBrandEntryVO entry;
    private String key;
    private String logo;
    private String name;


    public ListBrandEntryVO getEntry() {
        return entry;
    }

    public String getKey() {
        return key;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setEntry(ListBrandEntryVO entry) {
        this.entry = entry;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Static nested class, so it holds no reference to a BrandVO and can be created on its own.
     */
    public static class ListBrandEntryVO implements Serializable {
        private BigDecimal balance;
        private String courierPhone;
        private Integer helpSign;
        /**
         * A String id, while the other fields here are BigDecimal or boxed Integer.
         */
        private String id;
        private Integer smsUseCourierPhone;

        public BigDecimal getBalance() {
            return balance;
        }

        public String getCourierPhone() {
            return courierPhone;
        }

        public Integer getHelpSign() {
            return helpSign;
        }

        public String getId() {
            return id;
        }

        public Integer getSmsUseCourierPhone() {
            return smsUseCourierPhone;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }

        public void setCourierPhone(String courierPhone) {
            this.courierPhone = courierPhone;
        }

        public void setHelpSign(Integer helpSign) {
            this.helpSign = helpSign;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSmsUseCourierPhone(Integer smsUseCourierPhone) {
            this.smsUseCourierPhone = smsUseCourierPhone;
        }
    }

}
