/*
 * Holds two mutable strings, a number and its letters. Both are given in the constructor and can
 * be replaced later through the setters.
 */
package com.draronia.zipt.models;

public class Key
{
    private String number;
    private String letters;

    public Key(String number, String letters){
        this.number = number;
        this.letters = letters;
    }

    public String getNumber() { return number; }
    public String getLetters(){ return letters; }

    public void setNumber(String number) { this.number = number; }

    public void setLetters(String letters) { this.letters = letters; }
}
