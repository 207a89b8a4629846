/*
 * A plain id-and-label holder whose toString gives title, so anything that prints it shows title;
 * name is kept alongside but never shown.
 */
package com.talsatra.app.talsatra.model;

/**
 * An id and a label for BankSpinnerAdapter; besides banks it carries departments, payment types,
 * dimensions, counts and galleries. The spinner shows title.
 */
public class Bank {
    public int id;
    public String name;
    public String title;

    public Bank() {
    }

    public Bank(int id, String name, String title) {
        this.id = id;
        this.name = name;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
