package com.dratavia.poststation.api.dto;

/**
 * Body of PATCH api/station: the same fields as complete-info. district is the AMap adcode.
 */
public class EditStationDTO extends CompleteStationDTO {
}
