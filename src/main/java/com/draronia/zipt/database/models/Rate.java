package com.draronia.zipt.database.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.extendables.BaseModelDatabase;

/**
 * Calling rate of a destination, as the rates API sends it; rpi is the price per minute.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rate extends BaseModelDatabase {

    long id;
    String code;
    String destination;
    String rpi;

    public Rate() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getRpi() {
        return rpi;
    }

    public void setRpi(String rpi) {
        this.rpi = rpi;
    }
}
