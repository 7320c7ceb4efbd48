/*
 * Mutable holder with public fields, which callers fill and read directly.
 */
package model;

/**
 * One point of the battery history: its height on the graph, the minutes since the point before,
 * and when it was taken.
 */
public class ParamEntry {
    public int level;
    public int time;
    public String timeText;
    public String dateText;
}
