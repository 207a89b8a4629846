/*
 * A plain record of the account's credit figures, with no parsing of its own.
 */
package com.talsatra.app.talsatra.model;

/**
 * The account's credit as UserSession.fetchCredit reads it: the credit, what is left of it, the
 * credit the manager granted, and the date of the figures.
 */
public class Credit {
    public String date;
    public double credit;
    public double remained;
    public double managerCredit;
}
