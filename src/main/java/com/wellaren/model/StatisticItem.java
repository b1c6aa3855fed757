package com.wellaren.model;

/** One figure as a row shows it. */
public final class StatisticItem {
    public String label;
    public String value;
}
