/*
 * Pairs a money amount kept as text with a progress value stored as a double.
 */
package com.draronia.zipt.models;

public class Invite {

    public double progressNum;
    public String money;

    public Invite(String money, double progressNum) {
        this.money = money;
        this.progressNum = progressNum;
    }
}
