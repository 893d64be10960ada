/*
 * Holds one graph sample as two plain public ints that callers read and set directly.
 */
package ccc71.at.db;

/**
 * One sample of the graph: data1 is the main series, data2 the second one drawn when the
 * notification is dual.
 */
public class at_graph_data {
    public int data1;
    public int data2;
}
