/*
 * Wraps a list of InPackDTO entries in one object under the field name inPacks; the list is null
 * until set.
 */
package com.dratavia.poststation.api.dto;

import java.util.List;

public class WrappedInPackDTO {
    private List<InPackDTO> inPacks;

    public List<InPackDTO> getInPacks() {
        return this.inPacks;
    }

    public void setInPacks(List<InPackDTO> inPacks) {
        this.inPacks = inPacks;
    }
}
