// Stand-in for the maker's data library: a page of rows asked for (only named by the engines).
package org.gardavan.brackets.ds;

public class DataPage {
}
