/* Stand-in for the maker's platform class DDComponentBean: an item of a platform component grid (RvGridLayout);
 * the module reads none of its members. */
package com.alsavo.commons.v2.bean;

public class DDComponentBean {
}
