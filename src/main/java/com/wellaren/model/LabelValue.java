/*
 * A label and its value as public strings, null until assigned.
 */
package com.wellaren.model;

public class LabelValue {
    public String label;
    public String value;
}
