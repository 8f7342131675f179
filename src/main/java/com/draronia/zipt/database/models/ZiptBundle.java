/*
 * Holds one bundle as eleven plain String fields, filled by Jackson from JSON and stored in its
 * own table. Unknown JSON properties are skipped instead of failing the parse. ZiptBundle$Adapter
 * reads and writes the package-private fields directly, while other code uses the plain getters
 * and setters.
 */
package com.draronia.zipt.database.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.extendables.BaseModelDatabase;

/**
 * A calling bundle, as the CRM sends it (my bundle in the profile, or an available one). The
 * server id is the primary key, so it is text and not autoincrement.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZiptBundle extends BaseModelDatabase {

    /**
     * Kept as text. The adapter binds it as the primary key and uses whether it is null to decide
     * if the bundle exists.
     */
    String id;
    String name;
    String createdOn;
    /**
     * Balance, minutes, period, price and the dates are kept as the text received, with no parsing
     * or validation in this class.
     */
    String balance;
    String activationDate;
    String expirationDate;
    String minutes;
    String period;
    String price;
    String active;
    String countryCount;

    public ZiptBundle() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getCountryCount() {
        return countryCount;
    }

    public void setCountryCount(String countryCount) {
        this.countryCount = countryCount;
    }
}
