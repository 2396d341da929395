/*
 * Pairs one PackVO with a map of upload parameters so both travel in one object; each setter
 * stores the reference it is given, without copying.
 */
package com.dratavia.poststation.api.vo;

import java.util.Map;

public class PackOutboundVO {

    private PackVO pack;

    private Map<String, String> uploadParams;

    public PackVO getPack() {
        return pack;
    }

    public Map<String, String> getUploadParams() {
        return uploadParams;
    }

    public void setPack(PackVO pack) {
        this.pack = pack;
    }

    public void setUploadParams(Map<String, String> uploadParams) {
        this.uploadParams = uploadParams;
    }
}
